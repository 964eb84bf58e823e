/*
 * The data lives only in memory, one tree per URL for the life of the process, so unlike the
 * hosted database nothing persists or reaches other clients. A write changes the tree under the
 * lock, then re-runs each live query whose path overlaps it and posts onDataChange on the main
 * thread only when that query's keys or value differ from its last snapshot.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the hosted Firebase Realtime Database behind one URL: the data tree (maps, lists,
 * String/Long/Double/Boolean leaves) and its listeners, whose events go out on the main thread.
 * The timeline API stand-in writes through it as the real server writes its database.
 */
public final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        Query query;
        ValueEventListener listener;
        DataSnapshot last;
    }

    public static synchronized Store of(String url) {
        Store store = STORES.get(url);
        if (store == null) {
            store = new Store();
            STORES.put(url, store);
        }
        return store;
    }

    /** A copy of the value at path (a/b/c), or null. */
    public synchronized Object get(String path) {
        return copy(node(path));
    }

    public void set(String path, Object value) {
        synchronized (this) {
            put(path, toData(value));
        }
        changed(path);
    }

    /** Writes each key (a child name or a relative path) under path, then fires once. */
    public void update(String path, Map<String, ?> values) {
        synchronized (this) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                put(join(path, e.getKey()), toData(e.getValue()));
            }
        }
        changed(path);
    }

    /** Time-ordered unique key, as Firebase push ids are made. */
    public static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return new String(id);
    }

    void listen(Query query, ValueEventListener listener, boolean live) {
        final DataSnapshot snapshot;
        synchronized (this) {
            snapshot = query.snapshot(node(query.path));
            if (live) {
                Registration r = new Registration();
                r.query = query;
                r.listener = listener;
                r.last = snapshot;
                registrations.add(r);
            }
        }
        deliver(listener, snapshot);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                it.remove();
            }
        }
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void changed(String path) {
        List<Object[]> events = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                String p = r.query.path;
                if (!(p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/") || p.isEmpty() || path.isEmpty())) {
                    continue;
                }
                DataSnapshot snapshot = r.query.snapshot(node(p));
                if (!Objects.equals(snapshot.keys(), r.last.keys()) || !Objects.equals(snapshot.getValue(), r.last.getValue())) {
                    r.last = snapshot;
                    events.add(new Object[]{r.listener, snapshot});
                }
            }
        }
        for (Object[] e : events) {
            deliver((ValueEventListener) e[0], (DataSnapshot) e[1]);
        }
    }

    private void deliver(final ValueEventListener listener, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object node(String path) {
        Object current = root;
        for (String part : split(path)) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        List<String> parts = split(path);
        // A non-map value written at the root clears the tree and keeps nothing, where Firebase
        // stores the leaf at the root.
        if (parts.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> current = root;
        for (int i = 0; i < parts.size() - 1; i++) {
            chain.add(current);
            Object next = current.get(parts.get(i));
            // A list on the way counts as a leaf and, on a write, is replaced by a map holding
            // only the new child, where Firebase addresses list items by index keys such as "0";
            // node likewise reads nothing below a list.
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                current.put(parts.get(i), next);
            }
            current = (Map<String, Object>) next;
        }
        String last = parts.get(parts.size() - 1);
        if (value == null) {
            current.remove(last);
        } else {
            current.put(last, value);
        }
        // Firebase keeps no empty nodes.
        for (int i = chain.size() - 1; i >= 0 && current.isEmpty(); i--) {
            chain.get(i).remove(parts.get(i));
            current = chain.get(i);
        }
    }

    static String join(String path, String child) {
        return path.isEmpty() ? trim(child) : path + "/" + trim(child);
    }

    private static String trim(String path) {
        return String.join("/", split(path));
    }

    private static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts;
    }

    /** A POJO, map, list or leaf as Firebase stores it: nulls dropped, numbers as Long or Double. */
    public static Object toData(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Gson builds the tree from the object's fields, private ones included, and ignores
        // getters, where Firebase maps public getters and fields; Gson also accepts arrays, which
        // Firebase rejects.
        return fromJson(value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                Object v = fromJson(entry.getValue());
                if (v != null && !(v instanceof Map && ((Map<?, ?>) v).isEmpty())) {
                    map.put(entry.getKey(), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list.isEmpty() ? null : list;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
                return e.getAsNumber().toString().matches("-?\\d+") ? e.getAsLong() : (long) d;
            }
            return d;
        }
        return e.getAsString();
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
            keys.sort(Query.KEY_ORDER);
            for (String k : keys) {
                result.put(k, copy(((Map<String, Object>) value).get(k)));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext(); ) {
                result.add(copy(it.next()));
            }
            return result;
        }
        return value;
    }
}
