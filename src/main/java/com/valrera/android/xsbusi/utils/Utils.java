package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.os.SystemClock;

import com.valrera.android.sdk.utils.IDT;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class Utils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /**
     * An amount as the country shows it, its whole part grouped with commas: "750000" gives
     * "750,000", "1234.5" gives "1,235", or "1,234.50" where money has two decimals ("2", "10").
     * Text that is not a number comes back as it is, null as "".
     */
    public static String formatNumber(String number) {
        if (number == null) return "";
        String s;
        try {
            s = new BigDecimal(number.trim()).setScale(isDecimalCountry() ? 2 : 0, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return number;
        }
        String sign = s.startsWith("-") ? "-" : "";
        s = s.substring(sign.length());
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        StringBuilder sb = new StringBuilder(sign);
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) sb.append(',');
            sb.append(whole.charAt(i));
        }
        return sb.append(dot < 0 ? "" : s.substring(dot)).toString();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static double getDoubleValue(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return (int) getDoubleValue(value);
        }
    }

    /**
     * Countries "2" and "10" count money with two decimals, the others in whole units.
     */
    private static boolean isDecimalCountry() {
        String country = IDT.getCountry();
        return "2".equals(country) || "10".equals(country);
    }

    /**
     * An amount as the country shows it: "12.50" for decimal countries, "750" for the others.
     */
    public static String getFormatCountryValue(String value) {
        double v = getDoubleValue(value);
        return isDecimalCountry() ? String.format(Locale.US, "%.2f", v) : String.valueOf(Math.round(v));
    }

    public static int formatInt(float value) {
        return Math.round(value);
    }

    public static String formatFloatStr(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * True for a second click within 500 ms of the last accepted one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
