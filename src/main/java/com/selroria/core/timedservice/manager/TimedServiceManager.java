/*
 * Holds one shared registry of timed service objects by id; registering again under the same id
 * replaces the earlier service, and an unknown id gives null.
 */
package com.selroria.core.timedservice.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the Base's timed services.
 */
public class TimedServiceManager {
    private static final TimedServiceManager instance = new TimedServiceManager();

    /**
     * A ConcurrentHashMap, so it allows concurrent use but rejects null ids and services.
     */
    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    public static TimedServiceManager getInstance() {
        return instance;
    }

    public void register(String id, Object service) {
        services.put(id, service);
    }

    public Object getService(String id) {
        return services.get(id);
    }
}
