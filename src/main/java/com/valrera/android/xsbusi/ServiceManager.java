package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class, created on first use. Services that create Handlers must be
 * created on the main thread first (XSBusi.init does).
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            try {
                service = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            services.put(cls, service);
        }
        return cls.cast(service);
    }

    /**
     * Drops every service, so that a new start builds them anew.
     */
    static synchronized void clear() {
        services.clear();
    }
}
