/*
 * Stand-in for Cloud Firestore's FirebaseFirestoreException (not served by the registry): the
 * failure of a task of the in-memory store, e.g. NOT_FOUND for an update of a missing document.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
