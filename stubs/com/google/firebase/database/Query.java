// Stand-in for Firebase Realtime Database's Query (ordering, range and limit over the in-memory tree).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int ORDER_DEFAULT = 0, ORDER_CHILD = 1, ORDER_KEY = 2, ORDER_VALUE = 3;
    private static final Object NO_BOUND = new Object();

    final List<String> path;
    private final int orderBy;
    private final List<String> orderChild;
    private final Object startValue, endValue;
    private final String startKey, endKey;
    private final int limit;
    private final boolean limitLast;

    Query(List<String> path) {
        this(path, ORDER_DEFAULT, null, NO_BOUND, null, NO_BOUND, null, 0, false);
    }

    private Query(List<String> path, int orderBy, List<String> orderChild, Object startValue, String startKey,
                  Object endValue, String endKey, int limit, boolean limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.startValue = startValue;
        this.startKey = startKey;
        this.endValue = endValue;
        this.endKey = endKey;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    // ---------------------------------------------------------------- listeners

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.add(new LocalTree.ValueRegistration(this, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.add(new LocalTree.ChildRegistration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(getRef(), LocalTree.readQuery(this));
        LocalTree.post(() -> listener.onDataChange(snapshot));
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.remove(this, listener);
    }

    /** Reads the current data once. */
    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        // The task is already complete with the local data, while the SDK's get() completes later,
        // after a server fetch or a cache read.
        source.setResult(new DataSnapshot(getRef(), LocalTree.readQuery(this)));
        return source.getTask();
    }

    // ---------------------------------------------------------------- ordering, ranges, limits

    public Query orderByChild(String childPath) {
        return order(ORDER_CHILD, LocalTree.parsePath(childPath));
    }

    public Query orderByKey() {
        return order(ORDER_KEY, null);
    }

    public Query orderByValue() {
        return order(ORDER_VALUE, null);
    }

    private Query order(int kind, List<String> child) {
        if (orderBy != ORDER_DEFAULT) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        return new Query(path, kind, child, startValue, startKey, endValue, endKey, limit, limitLast);
    }

    public Query startAt(String value) {
        return start(value, null);
    }

    public Query startAt(double value) {
        return start(value, null);
    }

    public Query startAt(boolean value) {
        return start(value, null);
    }

    public Query startAt(String value, String key) {
        return start(value, key);
    }

    public Query startAt(double value, String key) {
        return start(value, key);
    }

    public Query endAt(String value) {
        return end(value, null);
    }

    public Query endAt(double value) {
        return end(value, null);
    }

    public Query endAt(boolean value) {
        return end(value, null);
    }

    public Query endAt(String value, String key) {
        return end(value, key);
    }

    public Query endAt(double value, String key) {
        return end(value, key);
    }

    public Query equalTo(String value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(double value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(boolean value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(String value, String key) {
        return start(value, key).end(value, key);
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private Query start(Object value, String key) {
        // No check ties a bound to the ordering here: after orderByKey the SDK throws
        // IllegalArgumentException for a non-string bound or a bound with a key, while this stub
        // accepts both.
        if (startValue != NO_BOUND) throw new IllegalArgumentException("Query: Can't call startAt() or equalTo() multiple times");
        return new Query(path, orderBy, orderChild, value, key, endValue, endKey, limit, limitLast);
    }

    private Query end(Object value, String key) {
        if (endValue != NO_BOUND) throw new IllegalArgumentException("Query: Can't call endAt() or equalTo() multiple times");
        return new Query(path, orderBy, orderChild, startValue, startKey, value, key, limit, limitLast);
    }

    private Query limit(int count, boolean last) {
        if (count <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limit != 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        return new Query(path, orderBy, orderChild, startValue, startKey, endValue, endKey, count, last);
    }

    // ---------------------------------------------------------------- evaluation

    private boolean isPlainLocation() {
        return orderBy == ORDER_DEFAULT && startValue == NO_BOUND && endValue == NO_BOUND && limit == 0;
    }

    /** Identifies the location and parameters (listeners are removed by listener and query). */
    String spec() {
        return path + "|" + orderBy + "|" + orderChild + "|" + (startValue == NO_BOUND ? "-" : startValue) + "|" + startKey
                + "|" + (endValue == NO_BOUND ? "-" : endValue) + "|" + endKey + "|" + limit + "|" + limitLast;
    }

    /** This query's data in {@code tree}: the node itself, or its matching children in query order. */
    Object evaluate(Object tree) {
        Object node = LocalTree.getIn(tree, path);
        if (isPlainLocation()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            entries.add(new java.util.AbstractMap.SimpleImmutableEntry<>(String.valueOf(e.getKey()), e.getValue()));
        }
        entries.sort((a, b) -> {
            int c = compareOrder(orderValue(a), orderValue(b));
            return c != 0 ? c : ValueMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            if (startValue != NO_BOUND && compareBound(e, startValue, startKey) < 0) continue;
            if (endValue != NO_BOUND && compareBound(e, endValue, endKey) > 0) continue;
            inRange.add(e);
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitLast ? inRange.subList(inRange.size() - limit, inRange.size()) : inRange.subList(0, limit);
        }
        if (inRange.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : inRange) out.put(e.getKey(), e.getValue());
        return Collections.unmodifiableMap(out);
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        switch (orderBy) {
            case ORDER_CHILD:
                return LocalTree.getIn(entry.getValue(), orderChild);
            case ORDER_VALUE:
                return entry.getValue();
            case ORDER_KEY:
                return entry.getKey();
            default:
                return null;
        }
    }

    /** The entry's position against a bound: by order value, then by key when the bound names one. */
    private int compareBound(Map.Entry<String, Object> entry, Object value, String key) {
        if (orderBy == ORDER_DEFAULT) {
            // no order: children sort by key, and the bound's value stands for a key
            return value instanceof String ? ValueMapper.KEY_ORDER.compare(entry.getKey(), (String) value) : 0;
        }
        int c = compareOrder(orderValue(entry), value);
        if (c != 0 || key == null) return c;
        return ValueMapper.KEY_ORDER.compare(entry.getKey(), key);
    }

    private int compareOrder(Object a, Object b) {
        if (orderBy == ORDER_KEY && a instanceof String && b instanceof String) {
            return ValueMapper.KEY_ORDER.compare((String) a, (String) b);
        }
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Firebase's order of value kinds: null, false, true, numbers, strings, objects. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
