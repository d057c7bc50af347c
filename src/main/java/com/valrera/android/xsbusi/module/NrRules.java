/*
 * Plain data holder with an integer open flag and a string cc.
 */
package com.valrera.android.xsbusi.module;

public class NrRules {

    public int open;
    public String cc;
}
