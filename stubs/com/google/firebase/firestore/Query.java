// Stand-in for Cloud Firestore's Query (filters, ordering, cursors and limit over an in-memory collection).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.ValueMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final class Filter {
        final String field;
        final List<Object> anyOf;

        Filter(String field, List<Object> anyOf) {
            this.field = field;
            this.anyOf = anyOf;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final String collection;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final List<Object> startAt, endAt;
    private final long limit;

    Query(String collection) {
        this(collection, Collections.emptyList(), Collections.emptyList(), null, null, 0);
    }

    private Query(String collection, List<Filter> filters, List<Order> orders, List<Object> startAt,
                  List<Object> endAt, long limit) {
        this.collection = collection;
        this.filters = filters;
        this.orders = orders;
        this.startAt = startAt;
        this.endAt = endAt;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, Collections.singletonList(value));
    }

    public Query whereIn(String field, List<?> values) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        }
        return where(field, new ArrayList<>(values));
    }

    private Query where(String field, List<?> values) {
        List<Object> plain = new ArrayList<>();
        for (Object v : values) plain.add(ValueMapper.toPlain(v, false));
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, plain));
        return new Query(collection, f, orders, startAt, endAt, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(collection, filters, o, startAt, endAt, limit);
    }

    /** Starts at the documents whose orderBy fields equal or follow these values. */
    public Query startAt(Object... fieldValues) {
        return new Query(collection, filters, orders, cursor(fieldValues), endAt, limit);
    }

    /** Ends at the documents whose orderBy fields equal or precede these values. */
    public Query endAt(Object... fieldValues) {
        return new Query(collection, filters, orders, startAt, cursor(fieldValues), limit);
    }

    private List<Object> cursor(Object[] fieldValues) {
        if (fieldValues.length > orders.size()) {
            throw new IllegalArgumentException("Too many arguments provided. The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        List<Object> plain = new ArrayList<>();
        for (Object v : fieldValues) plain.add(ValueMapper.toPlain(v, false));
        return plain;
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(collection, filters, orders, startAt, endAt, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        List<Map.Entry<String, Map<String, Object>>> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : LocalStore.all(collection)) {
            if (matches(doc.getValue())) docs.add(doc);
        }
        // by the orderBy fields, then by document id (ascending, or as the last orderBy)
        docs.sort((a, b) -> {
            for (Order o : orders) {
                int c = LocalStore.compare(LocalStore.field(a.getValue(), o.field), LocalStore.field(b.getValue(), o.field));
                if (c != 0) return o.direction == Direction.DESCENDING ? -c : c;
            }
            int c = a.getKey().compareTo(b.getKey());
            return !orders.isEmpty() && orders.get(orders.size() - 1).direction == Direction.DESCENDING ? -c : c;
        });
        for (Map.Entry<String, Map<String, Object>> doc : docs) {
            if (startAt != null && compareToCursor(doc.getValue(), startAt) < 0) continue;
            if (endAt != null && compareToCursor(doc.getValue(), endAt) > 0) continue;
            if (limit > 0 && result.size() >= limit) break;
            result.add(new QueryDocumentSnapshot(new DocumentReference(collection, doc.getKey()), doc.getValue()));
        }
        // Completes at once from the in-memory store; Cloud Firestore's query task completes only
        // after the server, or the cache when offline, answers.
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            Object value = LocalStore.field(data, f.field);
            boolean any = false;
            for (Object wanted : f.anyOf) {
                if (value != LocalStore.Missing.VALUE && LocalStore.compare(value, wanted) == 0) any = true;
            }
            if (!any) return false;
        }
        // a document without an orderBy field is not in the result
        for (Order o : orders) {
            if (LocalStore.field(data, o.field) == LocalStore.Missing.VALUE) return false;
        }
        return true;
    }

    /** The document's place against a cursor, in the query's order over the cursor's fields. */
    private int compareToCursor(Map<String, Object> data, List<Object> cursor) {
        for (int i = 0; i < cursor.size(); i++) {
            Order o = orders.get(i);
            int c = LocalStore.compare(LocalStore.field(data, o.field), cursor.get(i));
            if (c != 0) return o.direction == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }
}
