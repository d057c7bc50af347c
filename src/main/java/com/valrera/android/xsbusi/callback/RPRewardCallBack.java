/*
 * Callback that receives the result of a red-packet reward claim.
 */
package com.valrera.android.xsbusi.callback;

import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;

public interface RPRewardCallBack {
    void rPRewardCallBack(RedPacketRewardResult result);
}
