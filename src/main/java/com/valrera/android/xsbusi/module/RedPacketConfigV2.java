package com.valrera.android.xsbusi.module;

/**
 * Answer of the red packet config (base/tv/config/v4). The client needs only its presence: red
 * packets are fetched once it has loaded.
 */
public class RedPacketConfigV2 {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
    }
}
