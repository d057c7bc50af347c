package com.valrera.android.xsbusi.service;

/**
 * The current time by the server's clock: every answer's "time" sets the offset to the device's.
 */
public class TimeService {
    private volatile long offset;

    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    public void syncServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }
}
