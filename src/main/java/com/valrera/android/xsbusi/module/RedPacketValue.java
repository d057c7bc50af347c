package com.valrera.android.xsbusi.module;

/**
 * Answer of a gate report or red packet show: the packet's amount and the user's state.
 */
public class RedPacketValue {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public String amount;
        public int antiTag;
        public int videoMultipleTag;
        public boolean huanChongStatus;
        public int nextLevelTitleCount;
        public int level;
    }
}
