// Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory database per process.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        // Needs no FirebaseApp here; Cloud Firestore's getInstance throws when no default app is
        // initialized.
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(LocalStore.trim(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        String path = LocalStore.trim(documentPath);
        int slash = path.lastIndexOf('/');
        // Takes a path like a/b/c too; Cloud Firestore throws unless the segment count is even.
        if (slash < 0) throw new IllegalArgumentException("Invalid document reference: " + documentPath);
        return new DocumentReference(path.substring(0, slash), path.substring(slash + 1));
    }
}
