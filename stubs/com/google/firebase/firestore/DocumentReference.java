// Stand-in for Cloud Firestore's DocumentReference (one document of an in-memory collection).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.ValueMapper;

import java.util.Map;

public class DocumentReference {

    final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        if (id.isEmpty() || id.contains("/")) throw new IllegalArgumentException("Invalid document id: " + id);
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collection + "/" + id;
    }

    public CollectionReference getParent() {
        return new CollectionReference(collection);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(LocalStore.join(getPath(), LocalStore.trim(collectionPath)));
    }

    /** Replaces the document with the object's fields. */
    public Task<Void> set(Object data) {
        Object plain = ValueMapper.toPlain(data, false);
        if (!(plain instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) plain;
        LocalStore.put(collection, id, fields);
        // Completes at once, unlike Cloud Firestore, whose task completes only when the backend
        // has committed the write.
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        LocalStore.delete(collection, id);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        // Reads the in-memory store at once; Cloud Firestore fetches from the server, or from its
        // cache when offline.
        return Tasks.forResult(new DocumentSnapshot(this, LocalStore.get(collection, id)));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
