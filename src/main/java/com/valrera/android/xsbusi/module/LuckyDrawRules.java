package com.valrera.android.xsbusi.module;

/**
 * Lucky draw threshold of the init config: draws times[0]..times[1] (-1: no end) each need
 * startScore more points.
 */
public class LuckyDrawRules {
    public int[] times;
    public int startScore;
}
