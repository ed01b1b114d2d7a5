/*
 * Stand-in for Cloud Storage for Firebase's StorageException (not served by the registry): the failure
 * of a transfer, e.g. a download of an object that is not in the local storage folder.
 */
package com.google.firebase.storage;

public class StorageException extends Exception {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
