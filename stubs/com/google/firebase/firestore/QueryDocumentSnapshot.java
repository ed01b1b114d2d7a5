/*
 * Stand-in for Cloud Firestore's QueryDocumentSnapshot (not served by the registry): a document
 * found by a query of the in-memory store; it always exists.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
