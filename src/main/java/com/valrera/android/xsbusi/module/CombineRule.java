package com.valrera.android.xsbusi.module;

/**
 * Red packet rate of the init config for success counts times[0]..times[1] (-1 leaves a side
 * open): type 1 every rate answers, type 2 a random rate between rate and rate2.
 */
public class CombineRule {
    public int[] times;
    public int type;
    public int rate;
    public int rate2;
}
