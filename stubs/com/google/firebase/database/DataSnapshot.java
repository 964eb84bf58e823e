package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's DataSnapshot: an immutable copy of a node (children in query order).
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return value;
    }

    /**
     * Only casts, so asking for a POJO class, or for a type the value is not (String for a Long),
     * throws ClassCastException here, where Firebase maps the node's children onto the class's
     * fields or throws DatabaseException.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Integer.class) {
                return valueType.cast(n.intValue());
            }
            if (valueType == Long.class) {
                return valueType.cast(n.longValue());
            }
            if (valueType == Double.class) {
                return valueType.cast(n.doubleValue());
            }
        }
        return valueType.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : value instanceof List ? ((List<?>) value).size() : 0;
    }

    List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : getChildren()) {
            keys.add(child.getKey());
        }
        return keys;
    }
}
