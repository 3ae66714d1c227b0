/*
 * A thin wrapper over ConcurrentHashMap, and like it, it rejects null keys and null values. getMap
 * returns the live map, not a copy.
 */
package com.dalterio.module.websocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map that the sending thread and the socket's thread may use at once.
 */
public class MessageMap<K, V> {
    private final Map<K, V> map = new ConcurrentHashMap<>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public Map<K, V> getMap() {
        return map;
    }
}
