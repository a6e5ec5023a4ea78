// Stand-in for the Cloud Firestore backend: in-memory collections of documents, one set per process.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Documents are stored as plain maps (see ValueMapper), by collection path and then document id. */
final class LocalStore {

    private static final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    private LocalStore() {
    }

    static synchronized void put(String collection, String id, Map<String, Object> data) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collection, docs);
        }
        docs.put(id, data);
    }

    static synchronized void delete(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs != null) docs.remove(id);
    }

    static synchronized Map<String, Object> get(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? null : docs.get(id);
    }

    /** The documents of a collection as (id, data) pairs, by id. */
    static synchronized List<Map.Entry<String, Map<String, Object>>> all(String collection) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? new ArrayList<>() : new ArrayList<>(docs.entrySet());
    }

    static String join(String parent, String child) {
        return parent.isEmpty() ? child : parent + "/" + child;
    }

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty() || p.contains("//")) throw new IllegalArgumentException("Invalid path: " + path);
        return p;
    }

    /** A field of a document's data; a dotted path reads nested maps. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(value instanceof Map)) return null;
            Map<?, ?> map = (Map<?, ?>) value;
            if (!map.containsKey(part)) return Missing.VALUE;
            value = map.get(part);
        }
        return value;
    }

    enum Missing { VALUE }

    /** Firestore's value order: null, booleans, numbers, strings, lists, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            // NaN sorts after every number here, as Double.compare puts it; Firestore's value
            // order puts NaN before all other numbers.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int c = compare(la.get(i), lb.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(la.size(), lb.size());
        }
        // Maps tie here, while Firestore orders maps by their keys and values in turn.
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        return 5;
    }
}
