// Stand-in for React Native's WritableMap: a map handed to JS.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return (Integer) values.get(key);
    }
}
