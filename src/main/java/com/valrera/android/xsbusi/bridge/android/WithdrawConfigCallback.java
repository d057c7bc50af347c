package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBean;

public interface WithdrawConfigCallback {
    /**
     * config is null when the config could not be loaded.
     */
    void onWithdrawConfigGet(WithdrawConfigBean config);
}
