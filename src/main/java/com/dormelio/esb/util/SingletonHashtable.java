/*
 * Lazily creates one process-wide instance whose Hashtable any caller can read and write by string
 * key. Callers reach the table only through getInstance, so every caller that goes through it
 * shares the same entries.
 */
package com.dormelio.esb.util;

import java.util.Hashtable;

/**
 *  Title               : SingletonHashtable
 *  Description			: one process-wide table of objects by key
 */
public class SingletonHashtable {
    private static SingletonHashtable _instance;
    private Hashtable table = new Hashtable();

    private SingletonHashtable() {
    }

    public static SingletonHashtable getInstance() {
        // The first check skips the lock once the instance exists. The second check, under the
        // lock, lets only the first of two racing threads create it.
        if (_instance == null) {
            synchronized (SingletonHashtable.class) {
                if (_instance == null) {
                    _instance = new SingletonHashtable();
                }
            }
        }
        return _instance;
    }

    /**
     * @return Object, null when absent
     */
    public Object getObject(String key) {
        return table.get(key);
    }

    public void setObject(String key, Object value) {
        // Hashtable.put throws NullPointerException on a null key or value, so neither can be
        // stored; an existing key's value is replaced.
        table.put(key, value);
    }
}
