/*
 * Stand-in for Cloud Storage for Firebase's FileDownloadTask (not served by the registry): only the
 * holder of TaskSnapshot, the result of StorageReference.getFile, whose task is a plain Task.
 */
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    /** A finished download. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
