package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The withdraw config: the amounts, today's title count and the count at which it changes.
 */
public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    public int dayCount;
    public String titleCountConfig;
}
