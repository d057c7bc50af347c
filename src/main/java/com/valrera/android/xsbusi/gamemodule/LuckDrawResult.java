package com.valrera.android.xsbusi.gamemodule;

/**
 * Result of a lucky draw. code is kept as the screens read it: "0" is success.
 */
public class LuckDrawResult {
    public String code;
    public String msg;
    public int rewardId;
    public int rewardType;
    public String rewardValue;

    public LuckDrawResult(int code, String msg, int rewardId) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.rewardId = rewardId;
    }
}
