// Stand-in for the AppLovin MAX SDK's error (com.applovin.mediation.MaxError).
package com.applovin.mediation;

public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
