/*
 * Callback that receives the outcome of one lucky-draw request.
 */
package com.valrera.android.xsbusi.callback;

import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;

public interface LuckyDrawRewardCallBack {
    void luckyDrawRewardCallBack(LuckDrawResult result);
}
