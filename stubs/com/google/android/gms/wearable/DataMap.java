// Stand-in for the Wearable data layer's DataMap: a paired watch cannot run here; this is a typed
// key/value map (a LinkedHashMap) that is copied when handed to the data layer, so later puts do
// not change a stored item.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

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

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value == null ? null : new ArrayList<>(value));
    }

    /** 0 when the key is missing or holds another type, as the real DataMap answers. */
    public int getInt(String key) {
        Object v = map.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public boolean getBoolean(String key) {
        Object v = map.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public String getString(String key) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object v = map.get(key);
        return v instanceof ArrayList ? (ArrayList<String>) v : null;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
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
