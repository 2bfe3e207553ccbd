/* Stand-in for Cloud Firestore, a cloud service: documents are kept in this process's memory. */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {

    static final Map<String, Map<String, Object>> STORE = new ConcurrentHashMap<>();

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(STORE.computeIfAbsent(path, p -> new ConcurrentHashMap<>()));
    }
}
