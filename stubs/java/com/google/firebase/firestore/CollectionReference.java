/* Stand-in for a Cloud Firestore collection (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.Map;

public class CollectionReference {

    private final Map<String, Object> documents;

    CollectionReference(Map<String, Object> documents) {
        this.documents = documents;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }
}
