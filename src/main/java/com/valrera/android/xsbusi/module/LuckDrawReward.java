package com.valrera.android.xsbusi.module;

/**
 * One prize of the lucky wheel. rewardType 1 is cash credited to the account.
 */
public class LuckDrawReward {
    public int rewardId;
    public int rewardType;
    public String rewardValue;
    public long expireTimeStamp;
}
