// Stand-in for Firebase Realtime Database's DatabaseReference (a location in the in-memory tree).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    public FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(LocalTree.join(path, LocalTree.parsePath(pathString)));
    }

    /** A child at a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(Collections.emptyList());
    }

    // ---------------------------------------------------------------- writes

    public Task<Void> setValue(Object value) {
        LocalTree.write(path, ValueMapper.toPlain(value, true));
        // The task is already complete; in the SDK it completes only once the server acknowledges
        // the write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        complete(listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        LocalTree.write(plainUpdate(update));
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        complete(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Runs the handler on the current data and writes its result, all under the tree's lock. */
    public void runTransaction(Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object result;
        synchronized (LocalTree.LOCK) {
            Object current = LocalTree.read(path);
            result = current;
            try {
                MutableData data = new MutableData(current);
                // Called exactly once with the current data; the SDK may call doTransaction again
                // when the server's data differs from what it assumed.
                Transaction.Result outcome = handler.doTransaction(data);
                if (outcome.isSuccess()) {
                    result = outcome.data.plain();
                    LocalTree.write(path, result);
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
        }
        DatabaseError finalError = error;
        boolean finalCommitted = committed;
        DataSnapshot snapshot = new DataSnapshot(this, result);
        LocalTree.post(() -> handler.onComplete(finalError, finalCommitted, snapshot));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    Map<List<String>, Object> plainUpdate(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(LocalTree.join(path, LocalTree.parsePath(e.getKey())), ValueMapper.toPlain(e.getValue(), true));
        }
        return values;
    }

    private void complete(CompletionListener listener) {
        // Always reports success; the SDK can pass an error, such as permission denied, once the
        // server answers.
        if (listener != null) LocalTree.post(() -> listener.onComplete(null, this));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    /** 8 characters of time, then 12 random ones that count up within one millisecond. */
    private static final class PushIds {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final SecureRandom RANDOM = new SecureRandom();
        private static final int[] lastRandom = new int[12];
        private static long lastTime;

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastTime;
            lastTime = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--) {
                id[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i] = 0;
                    i--;
                }
                if (i >= 0) lastRandom[i]++;
            }
            for (int i = 0; i < 12; i++) id[8 + i] = CHARS.charAt(lastRandom[i]);
            return new String(id);
        }
    }
}
