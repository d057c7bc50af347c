// Stand-in for the Billow ad SDK's error (com.billow.sdk.common.callback.AdError).
package com.billow.sdk.common.callback;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
