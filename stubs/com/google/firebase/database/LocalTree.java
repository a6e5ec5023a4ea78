// Stand-in for the Firebase Realtime Database backend: one in-memory tree per process and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is immutable: every write builds new maps along the written path, so a snapshot is the
 * node it was taken from. Writes and listener bookkeeping hold {@link #LOCK}; events are delivered
 * on the main looper in the order the changes happened.
 */
final class LocalTree {

    static final Object LOCK = new Object();

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<Pending> onDisconnect = new ArrayList<>();

    private LocalTree() {
    }

    // ---------------------------------------------------------------- paths and nodes

    static List<String> parsePath(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            for (char c : part.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            out.add(part);
        }
        return out;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> out = new ArrayList<>(base);
        out.addAll(more);
        return Collections.unmodifiableList(out);
    }

    static Object getIn(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The tree with {@code value} at {@code path} (null removes it and any parent left empty). */
    static Object setIn(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>(ValueMapper.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put(String.valueOf(e.getKey()), e.getValue());
        }
        String key = path.get(index);
        Object child = setIn(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    static Object read(List<String> path) {
        synchronized (LOCK) {
            return getIn(root, path);
        }
    }

    static Object readQuery(Query query) {
        synchronized (LOCK) {
            return query.evaluate(root);
        }
    }

    /** Writes plain values at the given absolute paths as one change, then raises the events. */
    static void write(Map<List<String>, Object> plainValues) {
        synchronized (LOCK) {
            Object tree = root;
            for (Map.Entry<List<String>, Object> e : plainValues.entrySet()) {
                tree = setIn(tree, e.getKey(), 0, e.getValue());
            }
            root = tree;
            for (Registration r : new ArrayList<>(registrations)) r.changed(root);
        }
    }

    static void write(List<String> path, Object plainValue) {
        write(Collections.singletonMap(path, plainValue));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---------------------------------------------------------------- listeners

    static void add(Registration registration) {
        synchronized (LOCK) {
            registrations.add(registration);
            registration.start(registration.query.evaluate(root));
        }
    }

    static void remove(Query query, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.spec().equals(query.spec())) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    abstract static class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void start(Object value) {
            last = value;
            initial(value);
        }

        void changed(Object tree) {
            Object value = query.evaluate(tree);
            if (Objects.equals(value, last)) return;
            Object old = last;
            last = value;
            update(old, value);
        }

        abstract void initial(Object value);

        abstract void update(Object old, Object value);

        void deliver(Runnable event) {
            post(() -> {
                if (active) event.run();
            });
        }
    }

    static final class ValueRegistration extends Registration {
        ValueRegistration(Query query, ValueEventListener listener) {
            super(query, listener);
        }

        @Override
        void initial(Object value) {
            update(null, value);
        }

        @Override
        void update(Object old, Object value) {
            DataSnapshot snapshot = new DataSnapshot(query.getRef(), value);
            deliver(() -> ((ValueEventListener) listener).onDataChange(snapshot));
        }
    }

    static final class ChildRegistration extends Registration {
        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
        }

        @Override
        void initial(Object value) {
            update(null, value);
        }

        @Override
        void update(Object old, Object value) {
            ChildEventListener l = (ChildEventListener) listener;
            DatabaseReference ref = query.getRef();
            Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
            Map<?, ?> after = value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
            for (Map.Entry<?, ?> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child(String.valueOf(e.getKey())), e.getValue());
                    deliver(() -> l.onChildRemoved(s));
                }
            }
            List<Object> beforeKeys = new ArrayList<>(before.keySet());
            String previous = null;
            for (Map.Entry<?, ?> e : after.entrySet()) {
                String key = String.valueOf(e.getKey());
                DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
                String prev = previous;
                if (!before.containsKey(key)) {
                    deliver(() -> l.onChildAdded(s, prev));
                } else if (!Objects.equals(before.get(key), e.getValue())) {
                    deliver(() -> l.onChildChanged(s, prev));
                    int i = beforeKeys.indexOf(key);
                    Object oldPrev = i > 0 ? beforeKeys.get(i - 1) : null;
                    if (!Objects.equals(oldPrev, prev)) deliver(() -> l.onChildMoved(s, prev));
                }
                previous = key;
            }
        }
    }

    // ---------------------------------------------------------------- onDisconnect

    private static final class Pending {
        final List<String> path;
        final Map<List<String>, Object> values;

        Pending(List<String> path, Map<List<String>, Object> values) {
            this.path = path;
            this.values = values;
        }
    }

    static void addOnDisconnect(List<String> path, Map<List<String>, Object> plainValues) {
        synchronized (LOCK) {
            onDisconnect.add(new Pending(path, plainValues));
        }
    }

    static void cancelOnDisconnect(List<String> path) {
        synchronized (LOCK) {
            for (Iterator<Pending> it = onDisconnect.iterator(); it.hasNext(); ) {
                List<String> p = it.next().path;
                if (p.size() >= path.size() && p.subList(0, path.size()).equals(path)) it.remove();
            }
        }
    }

    /** Runs the writes queued by onDisconnect(), as the server does when this client goes away. */
    static void disconnect() {
        synchronized (LOCK) {
            List<Pending> pending = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
            // Queued writes run only when goOffline() calls this; the real server also runs them
            // when the connection drops unexpectedly, as on a crash or lost network.
            for (Pending p : pending) write(p.values);
        }
    }
}
