/*
 * Starts the system content picker on the first creation. onActivityResult then passes the chosen
 * Uri to uploadPhoto. uploadPhoto reads the whole image with readBytes, uploads the bytes to a
 * Storage path built from the signed-in user's email and, once the upload succeeds, asks for its
 * download URL. Only a successful URL fetch ends with RESULT_OK. The failures handled here all end
 * in cancel, which returns RESULT_CANCELED and finishes: no picker app, a cancelled pick,
 * unreadable content, a failed upload or a failed URL fetch.
 */
package com.peltera.runwithtreadr.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a profile photo with the system picker, stores it in Cloud Storage under
 * profiles/photos/ and hands its download URL back to EditProfileActivity as "profilePhoto".
 */
public class SelectImageActivity extends AppCompatActivity {

    private final String TAG = SelectImageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        // After a recreation the picker has already been asked for.
        if (savedInstanceState == null) {
            try {
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // onActivityResult matches the result by this request code.
                startActivityForResult(pickIntent, Constants.RESULT_PROFILE_IMAGE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // With no app able to pick an image, the screen returns cancelled at once.
                cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored here.
        if (requestCode == Constants.RESULT_PROFILE_IMAGE) {
            // A missing Intent or a missing Uri is treated as a cancelled pick.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                uploadPhoto(data.getData());
            } else {
                cancel();
            }
        }
    }

    /**
     * One photo per account: a new upload replaces the previous one.
     */
    private void uploadPhoto(Uri imageUri) {
        byte[] photoBytes;
        try {
            // The whole image is held in memory and uploaded as it is, with no resizing.
            photoBytes = readBytes(imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            cancel();
            return;
        }
        // Needs a signed-in user with an email, because the object name ends with that email; the
        // same account therefore always writes to the same object.
        final StorageReference photoReference = FirebaseStorage.getInstance().getReference()
                .child(Constants.CLOUD_STORAGE_PATH_PROFILE_PHOTOS + Constants.PROFILE_PHOTO_PREFIX
                        + FirebaseAuth.getInstance().getCurrentUser().getEmail());
        photoReference.putBytes(photoBytes).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    Log.d(TAG, "uploadPhoto: failed", task.getException());
                    cancel();
                    return;
                }
                // The URL is asked for only after a successful upload, once the object exists.
                photoReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> urlTask) {
                        if (urlTask.isSuccessful()) {
                            // The caller reads the URL as a String from the
                            // Constants.PROFILE_PHOTO extra.
                            setResult(RESULT_OK, new Intent().putExtra(Constants.PROFILE_PHOTO, urlTask.getResult().toString()));
                            finish();
                        } else {
                            cancel();
                        }
                    }
                });
            }
        });
    }

    private byte[] readBytes(Uri imageUri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(imageUri);
        // ContentResolver.openInputStream can return null; turning that into an IOException sends
        // it down the same cancel path as a read error.
        if (inputStream == null) {
            throw new IOException("No content at " + imageUri);
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads in 8192-byte chunks until read returns -1. Only count bytes are written each
            // time, because the last chunk is usually shorter than the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } finally {
            // The finally block closes the stream even when a read throws.
            inputStream.close();
        }
    }

    /**
     * The single exit for the failures handled above: the caller gets RESULT_CANCELED with no
     * data.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
