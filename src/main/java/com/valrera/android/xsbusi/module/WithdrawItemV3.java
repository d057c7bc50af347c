package com.valrera.android.xsbusi.module;

/**
 * One withdraw amount. Type 1 items are limited by residue (daysUp 1: renewed tomorrow); the
 * others need totalDdays login days and level totalLevel. isSelected is the screen's own.
 */
public class WithdrawItemV3 {
    public int id;
    public int type;
    public String balance;
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
    public boolean isSelected;
}
