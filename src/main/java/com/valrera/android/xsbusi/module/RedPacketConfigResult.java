package com.valrera.android.xsbusi.module;

/**
 * Result of a red packet config request. code is kept as the screens read it: "0" is success.
 */
public class RedPacketConfigResult {
    public String code;
    public String msg;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.config = config;
    }
}
