/*
 * Central static values: two base address strings, key names that mostly come in plain and White
 * pairs, and a total count; the address fields and the count are not final, so any code may
 * reassign them at runtime.
 */
package com.valrera.android.quit;

// 通用的地址配置
public class Contans {
    public static String VIDEO_URL_MG = "http://video-cdn-a.example/";
    public static String VIDEO_URL_XJP = "http://video-cdn-b.example/";

    public static final String KEY_CURRENT_ANSWER = "currentAnswer";// 当前回答的数量
    public static final String KEY_CURRENT_ANSWER_WHITE = "currentAnswerWhite";// 当前回答的数量
    public static final String KEY_TOTAL_RIGHT = "totalRight";// 总共回答正确的题数量
    public static final String KEY_TOTAL_RIGHT_WHITE = "totalRightWhite";// 总共回答正确的题数量
    public static final String CURRENNT_DATA = "today";// 当前日期
    public static final String CURRENNT_DATA_RIGHT = "today_right";// 当前日期答题正确数量
    public static final String KEY_CONTINUE_COUNT = "continue";// 连续正确数量
    public static final String KEY_CONTINUE_COUNT_WHITE = "continueWhite";// 连续正确数量
    public static final String KEY_ANTI_MODE = "anti_mode";// 防沉迷模式

    /**
     * Only non-string setting here, kept mutable like the addresses.
     */
    public static int TOTAL_COUNT = 300;// 总题数
}
