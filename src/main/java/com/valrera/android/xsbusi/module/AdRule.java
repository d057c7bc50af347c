package com.valrera.android.xsbusi.module;

/**
 * Forced video schedule of the init config: questions times[0]..times[1] (-1 leaves a side open)
 * get a forced video every rate[i] questions, the intervals taken in turn.
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
