package com.valrera.android.xsbusi.module;

/**
 * Answer of the withdraw config (osea/xigua/rewardExplain/v1).
 */
public class WithdrawConfigV3 {
    public String code;
    public String msg;
    public WithdrawConfigBean data;
}
