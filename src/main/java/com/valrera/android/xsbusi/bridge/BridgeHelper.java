package com.valrera.android.xsbusi.bridge;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event channel to the app: each event is a name and a JSON text. Events are logged and
 * handed to the listeners the app registered.
 */
public class BridgeHelper {

    public interface Bridge {
        void XSSdkCallback(String name, String json);
    }

    private static final List<Bridge> listeners = new CopyOnWriteArrayList<>();

    private static final Bridge bridge = new Bridge() {
        @Override
        public void XSSdkCallback(String name, String json) {
            Log.d("XSBridge", name + " " + json);
            for (Bridge listener : listeners) {
                listener.XSSdkCallback(name, json);
            }
        }
    };

    public static Bridge getBridge() {
        return bridge;
    }

    public static void addListener(Bridge listener) {
        listeners.add(listener);
    }

    public static void removeListener(Bridge listener) {
        listeners.remove(listener);
    }
}
