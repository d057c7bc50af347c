package com.valrera.android.xsbusi.module;

/**
 * Answer of a lucky draw (osea/xigua/receive/v1): the prize won and the new balance.
 */
public class LuckDraw {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public int rewardId;
        public int rewardType;
        public String rewardValue;
        public String balance;
    }
}
