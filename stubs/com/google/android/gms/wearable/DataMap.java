// Stand-in for the Wearable data layer's DataMap: a paired watch cannot run here; this is a typed
// key/value map (a LinkedHashMap) that is copied when handed to the data layer, so later puts do
// not change a stored item.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DataMap {

    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value == null ? null : new ArrayList<>(value));
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object v = map.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object v = map.get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        Object v = map.get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object v = map.get(key);
        return v instanceof ArrayList ? (ArrayList<String>) v : null;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public int size() {
        return map.size();
    }

    /** A copy whose lists are copied too. */
    DataMap copy() {
        DataMap copy = new DataMap();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            copy.map.put(e.getKey(), v instanceof ArrayList ? new ArrayList<>((ArrayList<?>) v) : v);
        }
        return copy;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
