// Stand-in for React Native's JavaOnlyArray: a list-backed ReadableArray a host builds arguments with.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {

    private final List<Object> values;

    private JavaOnlyArray(List<Object> values) {
        this.values = values;
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(Arrays.asList(values));
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }
}
