package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's Query: a path with an order (key, a child, or the value), equalTo/endAt
 * bounds and limitToLast, ordered as Firebase orders: null < false < true < numbers < strings <
 * objects, ties by key.
 */
public class Query {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return Integer.compare(x, y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final Store store;
    final String path;
    private String orderByChild;
    private boolean orderByValue;
    private boolean hasEqual;
    private Object equalValue;
    private boolean hasEnd;
    private Object endValue;
    private int limitLast = -1;

    Query(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(store, path);
        q.orderByChild = orderByChild;
        q.orderByValue = orderByValue;
        q.hasEqual = hasEqual;
        q.equalValue = equalValue;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * Takes one child name only: a nested path such as "a/b" is looked up as a single key, where
     * Firebase reads the nested child. A further orderBy call is accepted (orderByValue then wins
     * over orderByChild), where Firebase throws IllegalArgumentException.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderByChild = child;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderByValue = true;
        return q;
    }

    /**
     * Only a String bound exists, and it can be combined with endAt, where Firebase also has
     * number, boolean and key overloads and throws IllegalArgumentException when equalTo and endAt
     * are mixed.
     */
    public Query equalTo(String value) {
        Query q = copy();
        q.hasEqual = true;
        q.equalValue = value;
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        return q;
    }

    /**
     * A limit of zero gives an empty result and a negative one is ignored, where Firebase throws
     * IllegalArgumentException for any limit below 1.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        store.unlisten(path, listener);
    }

    private boolean isQuery() {
        return orderByChild != null || orderByValue || hasEqual || hasEnd || limitLast >= 0;
    }

    /** The snapshot of this query over the node at path (called under the store's lock). */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object node) {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (!isQuery() || !(node instanceof Map)) {
            return new DataSnapshot(key, Store.copy(node));
        }
        final Map<String, Object> children = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(children.keySet());
        keys.sort(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = compareValues(sortValue(children.get(a), a), sortValue(children.get(b), b));
                return c != 0 ? c : KEY_ORDER.compare(a, b);
            }
        });
        List<String> selected = new ArrayList<>();
        for (String k : keys) {
            Object v = sortValue(children.get(k), k);
            if (hasEqual && compareValues(v, equalValue) != 0) {
                continue;
            }
            if (hasEnd && compareValues(v, endValue) > 0) {
                continue;
            }
            selected.add(k);
        }
        if (limitLast >= 0 && selected.size() > limitLast) {
            selected = selected.subList(selected.size() - limitLast, selected.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (String k : selected) {
            result.put(k, Store.copy(children.get(k)));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object sortValue(Object child, String key) {
        if (orderByValue) {
            return child;
        }
        if (orderByChild != null) {
            return child instanceof Map ? ((Map<?, ?>) child).get(orderByChild) : null;
        }
        return key;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static Integer asInt(String s) {
        try {
            return s.matches("-?\\d{1,10}") ? Integer.valueOf(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
