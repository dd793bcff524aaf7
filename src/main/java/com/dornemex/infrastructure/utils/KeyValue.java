/*
 * Immutable generic pair: both fields are final and set only by the constructor, holding the
 * references exactly as given.
 */
package com.dornemex.infrastructure.utils;

/**
 * 键值对。
 */
public class KeyValue<K, V> {

    /**
     * 构造方法。
     */
    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    private final K key;
    private final V value;
}
