package com.renritec.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values should be unique: a value put twice maps back to the last key put with it.
 */
public class BidirectionalMap<K, V> {
    private Map<K, V> direct = new HashMap<K, V>();
    private Map<V, K> inverse = new HashMap<V, K>();
    public void put(K key, V value) {
        // The key's old value no longer maps back to it.
        inverse.remove(direct.put(key, value), key);
        inverse.put(value, key);
    }
    public V getValue(K key) {
        return direct.get(key);
    }
    public K getKey(V value) {
        return inverse.get(value);
    }
}
