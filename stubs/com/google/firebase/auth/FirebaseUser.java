/*
 * Stand-in for Firebase Authentication's FirebaseUser (not served by the registry): the account the
 * sign-in stand-in signed in, known by its e-mail address; the display name is the part before the @
 * and there is no photo.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /** The account's photo; the stand-in accounts have none. */
    public Uri getPhotoUrl() {
        return null;
    }
}
