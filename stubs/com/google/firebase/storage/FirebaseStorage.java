/*
 * Stand-in for Cloud Storage for Firebase (not served by the registry): objects are files under one
 * local folder, named by the system property treadr.storage.dir (default: treadr-storage under
 * java.io.tmpdir). The object of gs://host/path or http(s)://host/path is the file host/path there;
 * getReference() is the root of the bucket "default".
 */
package com.google.firebase.storage;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("default", "");
    }

    /** The object of a gs:// or http(s):// URL; IllegalArgumentException for anything else. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || fullUrl.isEmpty()) {
            throw new IllegalArgumentException("location must not be null or empty");
        }
        try {
            URI uri = new URI(fullUrl);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!(scheme.equals("gs") || scheme.equals("http") || scheme.equals("https")) || uri.getHost() == null) {
                throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
            }
            return new StorageReference(uri.getHost(), uri.getPath() == null ? "" : uri.getPath());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl, e);
        }
    }

    static File root() {
        String dir = System.getProperty("treadr.storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "treadr-storage");
    }
}
