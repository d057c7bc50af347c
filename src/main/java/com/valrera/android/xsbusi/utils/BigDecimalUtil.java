package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {
    /**
     * a - b without binary rounding errors.
     */
    public static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
