/*
 * Stand-in for Cloud Firestore (not served by the registry): an in-memory document store with
 * documents and sub-collections, kept for the life of the process. Only the members the app calls.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Every document by its full path ("collection/doc/subCollection/doc"), its fields as stored. */
    private static final TreeMap<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(checkPath(path, true));
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(checkPath(path, false));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** A document path has an even number of segments, a collection path an odd one; none is empty. */
    static String checkPath(String path, boolean document) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Invalid path: empty");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference, wrong number of segments: " + path);
        }
        return path;
    }

    /** A deep copy of the stored fields, or null when there is no document at the path. */
    static synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = DOCUMENTS.get(path);
        return data == null ? null : CustomClassMapper.copyMap(data);
    }

    /** Stores a copy of the fields at the path; null removes the document. */
    static synchronized void write(String path, Map<String, Object> data) {
        if (data == null) {
            DOCUMENTS.remove(path);
        } else {
            DOCUMENTS.put(path, CustomClassMapper.copyMap(data));
        }
    }

    /** Applies several writes at once (a committed WriteBatch). */
    static synchronized void writeAll(Map<String, Map<String, Object>> writes) {
        for (Map.Entry<String, Map<String, Object>> write : writes.entrySet()) {
            write(write.getKey(), write.getValue());
        }
    }

    /** Snapshots of the documents directly inside a collection, in document-id order. */
    static synchronized List<QueryDocumentSnapshot> children(String collectionPath) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : DOCUMENTS.tailMap(prefix).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            String id = path.substring(prefix.length());
            if (id.indexOf('/') < 0) {
                result.add(new QueryDocumentSnapshot(id, CustomClassMapper.copyMap(entry.getValue())));
            }
        }
        return result;
    }
}
