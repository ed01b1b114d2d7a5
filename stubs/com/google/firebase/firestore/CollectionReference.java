/*
 * Stand-in for Cloud Firestore's CollectionReference (not served by the registry): a query over all
 * documents of one collection of the in-memory store, and the way to its documents.
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(FirebaseFirestore.checkPath(collectionPath + "/" + documentPath, true));
    }
}
