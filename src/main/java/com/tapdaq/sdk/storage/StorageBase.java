package com.tapdaq.sdk.storage;

import java.util.Map;

/**
 * The SDK's key-value store: settings, queue ids, cap records and impression counters.
 */
public interface StorageBase {

    /**
     * Every key, each with its value in the type it was stored as.
     */
    Map<String, ?> getAll();

    boolean contains(String key);

    /**
     * Removing an absent key does nothing.
     */
    void remove(String key);

    /**
     * Null when the key is absent.
     */
    String getString(String key);

    void putString(String key, String value);

    /**
     * 0 when the key is absent.
     */
    long getLong(String key);

    void putLong(String key, long value);

    void putInt(String key, int value);
}
