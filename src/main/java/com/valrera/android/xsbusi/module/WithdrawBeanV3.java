package com.valrera.android.xsbusi.module;

/**
 * Answer of a withdraw (overs/withdraw); the new balance comes in the answer's envelope.
 */
public class WithdrawBeanV3 {
    public String code;
    public String msg;
}
