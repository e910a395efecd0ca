package com.calvenia.centralhub;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-wide service registry. Each module registers its implementation under the service
 * interface at start-up (VPNProvider), and callers look it up by that interface, so modules never
 * depend on each other's implementation classes.
 */
public final class CentralHub {
    public static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private CentralHub() {
    }

    /** A later registration under the same interface replaces the earlier one. */
    public static <T> void register(Class<T> serviceClass, T service) {
        if (serviceClass == null || service == null) {
            throw new IllegalArgumentException("service class and implementation must not be null");
        }
        services.put(serviceClass, service);
    }

    /**
     * Throws when nothing is registered: every service is registered before any caller runs, so a
     * missing one is a start-up bug that should not pass silently as null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + serviceClass.getName());
        }
        return (T) service;
    }
}
