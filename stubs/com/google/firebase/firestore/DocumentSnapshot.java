/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (not served by the registry): a copy of one
 * document of the in-memory store as it was when read. Whole numbers come back as Long, fractions
 * as Double; toObject maps the fields onto the app's classes.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    boolean has(String field) {
        return data != null && data.containsKey(field);
    }

    /** The document as an object of the class, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.convert(data, valueType);
    }
}
