package com.milelor.waterbending.platform;

import com.milelor.waterbending.platform.services.INetworkHelper;

import java.util.ServiceLoader;

/**
 * Loader-specific services, found with {@link ServiceLoader}. Each loader's jar lists its own
 * implementation in {@code META-INF/services}, so exactly one answers for the running loader.
 */
public class Services {

    /**
     * Resolved once, when Services is first used. If no implementation is found, that use fails
     * with an initialisation error and every later use fails too.
     */
    public static final INetworkHelper NETWORK = load(INetworkHelper.class);

    /**
     * Loads the first implementation of the service visible to the thread's context class loader;
     * fails at class load if none is, since nothing can be sent without one.
     */
    public static <T> T load(Class<T> clazz) {
        return ServiceLoader.load(clazz, Thread.currentThread().getContextClassLoader())
                .findFirst()
                .orElseThrow(() -> new NullPointerException("Failed to load service for " + clazz.getName()));
    }
}
