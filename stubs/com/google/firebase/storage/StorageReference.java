/*
 * Stand-in for Cloud Storage for Firebase's StorageReference (not served by the registry): one object,
 * kept as a file under the local storage folder of FirebaseStorage. Transfers happen at once; the
 * returned tasks are complete, so their listeners run on the main looper as with the real library.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    private File file() {
        return new File(new File(FirebaseStorage.root(), bucket), path);
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    /** Copies the object into the destination file; fails with a StorageException when there is none. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        if (!file().isFile()) {
            return Tasks.forException(notFound());
        }
        try {
            Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException("Could not download " + file(), e));
        }
    }

    /** Stores the bytes as this object, replacing what was there. */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(new StorageException("Could not upload " + file, e));
        }
    }

    /** A URL the app can load the object from: the file:// URI of the stored file. */
    public Task<Uri> getDownloadUrl() {
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.<Uri>forException(notFound());
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: " + bucket + path, null);
    }
}
