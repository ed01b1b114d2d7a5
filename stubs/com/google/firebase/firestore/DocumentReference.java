/*
 * Stand-in for Cloud Firestore's DocumentReference (not served by the registry): reads and writes one
 * document of the in-memory store of FirebaseFirestore. Writes apply at once; the returned tasks are
 * complete, so their listeners run on the main looper as with the real library.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(FirebaseFirestore.checkPath(path + "/" + collectionPath, false));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                FirebaseFirestore.read(path)));
    }

    /** Replaces the whole document with a Map or the properties of a POJO. */
    public Task<Void> set(Object data) {
        FirebaseFirestore.write(path, CustomClassMapper.serializeDocument(data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; FieldValue.delete() removes a field. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (FirebaseFirestore.class) {
            Map<String, Object> data = FirebaseFirestore.read(path);
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (field.getValue() instanceof FieldValue) {
                    data.remove(field.getKey());
                } else {
                    data.put(field.getKey(), CustomClassMapper.serialize(field.getValue()));
                }
            }
            FirebaseFirestore.write(path, data);
        }
        return Tasks.forResult(null);
    }

    /** Removes the document (its sub-collections stay, as in Firestore); succeeds when it is missing. */
    public Task<Void> delete() {
        FirebaseFirestore.write(path, null);
        return Tasks.forResult(null);
    }
}
