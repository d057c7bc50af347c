package com.valrera.android.xsbusi.bridge;

import android.util.Log;

/**
 * The SDK's event channel to the app: each event is a name and a JSON text, written to the log
 * under the tag "XSBridge".
 */
public class BridgeHelper {

    public interface Bridge {
        void XSSdkCallback(String name, String json);
    }

    private static final Bridge bridge = new Bridge() {
        @Override
        public void XSSdkCallback(String name, String json) {
            Log.d("XSBridge", name + " " + json);
        }
    };

    public static Bridge getBridge() {
        return bridge;
    }
}
