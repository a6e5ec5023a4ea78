// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory database per process.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(LocalTree.parsePath(path));
    }

    /** This client goes away: the writes queued through onDisconnect() are made. */
    public void goOffline() {
        // Only runs queued onDisconnect writes; the SDK also stops syncing.
        LocalTree.disconnect();
    }
}
