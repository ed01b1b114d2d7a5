/*
 * Stand-in for Cloud Storage for Firebase's UploadTask (not served by the registry): only the holder
 * of TaskSnapshot, the result of StorageReference.putBytes, whose task is a plain Task.
 */
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    /** A finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
