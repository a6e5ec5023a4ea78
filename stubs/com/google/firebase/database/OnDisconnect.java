// Stand-in for Firebase Realtime Database's OnDisconnect (writes made when this client goes offline).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

/** The queued writes run when {@link FirebaseDatabase#goOffline()} is called. */
public class OnDisconnect {

    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        LocalTree.addOnDisconnect(ref.path, Collections.singletonMap(ref.path, ValueMapper.toPlain(value, true)));
        // The task is already complete when it is returned, while the SDK's task completes only
        // once the server has queued the write.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        LocalTree.addOnDisconnect(ref.path, ref.plainUpdate(update));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> cancel() {
        LocalTree.cancelOnDisconnect(ref.path);
        return Tasks.forResult(null);
    }
}
