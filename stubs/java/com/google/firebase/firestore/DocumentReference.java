/* Stand-in for a Cloud Firestore document (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final Map<String, Object> documents;
    private final String id;

    DocumentReference(Map<String, Object> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        documents.put(id, data);
        // The task completes at once; Firestore's task waits for the write to reach the server.
        return Tasks.forResult(null);
    }
}
