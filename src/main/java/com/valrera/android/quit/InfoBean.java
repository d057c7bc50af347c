/*
 * Plain holder of a question, its right answer and two choices.
 */
package com.valrera.android.quit;

public class InfoBean {
    String que;
    String right;
    String choose_A;
    String choose_B;
}
