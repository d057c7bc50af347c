/*
 * Callback that receives the red-packet configuration result once it has been fetched.
 */
package com.valrera.android.xsbusi.callback;

import com.valrera.android.xsbusi.module.RedPacketConfigResult;

public interface RPConfigCallBack {
    void rPConfigCallBack(RedPacketConfigResult result);
}
