/*
 * Stand-in for Cloud Firestore's FieldValue (not served by the registry): the marker that
 * DocumentReference.update takes as "remove this field".
 */
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }
}
