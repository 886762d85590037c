// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): the value at one path
// of the stand-in's in-memory tree, as it was when the snapshot was made.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataSnapshot {
    /* A node of the tree: null, String, Long, Double, Boolean, or an unmodifiable Map. */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.nodeAt(value, FirebaseDatabase.splitPath(path)));
    }

    /**
     * The value as the type asked for, or null when there is none. Numbers convert to
     * Integer/int, Long/long and Double/double (a numeric string too); a String is asked for as
     * text (numbers and booleans give their text). Object gives the plain value, with maps as
     * Map copies.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if (type == Object.class) {
            return copy(v);
        }
        if (type == String.class) {
            if (v instanceof Map) {
                return null;
            }
            // Numbers and booleans give their text here, where Firebase throws a DatabaseException
            // for anything but a String.
            return String.valueOf(v);
        }
        if (type == Integer.class || type == int.class) {
            Number n = asNumber(v);
            return n == null ? null : n.intValue();
        }
        if (type == Long.class || type == long.class) {
            Number n = asNumber(v);
            return n == null ? null : n.longValue();
        }
        if (type == Double.class || type == double.class) {
            Number n = asNumber(v);
            return n == null ? null : n.doubleValue();
        }
        if (type == Boolean.class || type == boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
            if ("true".equals(v) || "false".equals(v)) {
                return Boolean.valueOf((String) v);
            }
            return null;
        }
        if (type.isAssignableFrom(LinkedHashMap.class)) {
            return v instanceof Map ? copy(v) : null;
        }
        // Firebase maps other classes onto their fields and getters; this stub throws instead.
        throw new IllegalArgumentException("Firebase stand-in: getValue does not convert to " + type.getName());
    }

    private static Number asNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        return v;
    }
}
