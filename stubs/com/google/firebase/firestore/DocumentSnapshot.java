// Stand-in for Cloud Firestore's DocumentSnapshot (a copy of one document's fields).
package com.google.firebase.firestore;

import com.google.firebase.database.ValueMapper;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference ref;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) ValueMapper.toJava(data);
    }

    public Object get(String field) {
        if (data == null) return null;
        Object value = LocalStore.field(data, field);
        return value == LocalStore.Missing.VALUE ? null : ValueMapper.toJava(value);
    }

    /** The document's fields as an object of the given class (null when the document does not exist). */
    public <T> T toObject(Class<T> valueType) {
        return ValueMapper.fromPlain(data, valueType);
    }
}
