package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of the lucky draw config (dtbsf/configs/v2): the wheel's prizes.
 */
public class LuckDrawConfig {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public List<LuckDrawReward> rewards;
    }
}
