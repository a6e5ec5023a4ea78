// Stand-in for Firebase Storage's StorageReference: a file path whose downloads fail, as when offline.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) p.append('/').append(part);
        }
        return new StorageReference(p.toString());
    }

    /** Fails: no storage server can be reached here. */
    public Task<Uri> getDownloadUrl() {
        // Fails at once; Firebase Storage retries and fails with this code only after its retry
        // time runs out.
        return Tasks.forException(new StorageException(StorageException.ERROR_RETRY_LIMIT_EXCEEDED,
                "The operation retry limit has been exceeded (" + path + ")."));
    }
}
