package com.valrera.android.xsbusi.gamemodule;

/**
 * Result of a red packet claim. code is kept as the screens read it: "0" is success, -3 an ad
 * cooldown, -4 a claim still running. value is the amount credited, formatted for the country.
 */
public class RedPacketRewardResult {
    public String code;
    public String msg;
    public String configId;
    public int type;
    public String value;
    public int realSource;
    public boolean huanChongStatus;

    public RedPacketRewardResult(int code, String msg, String configId, int type, String value) {
        this(code, msg, configId, type, value, 0);
    }

    public RedPacketRewardResult(int code, String msg, String configId, int type, String value, int realSource) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.value = value;
        this.realSource = realSource;
    }

    /**
     * The reward as a number, 0 when there is none.
     */
    public float getValue() {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
