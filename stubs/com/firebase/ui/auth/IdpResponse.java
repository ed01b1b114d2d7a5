/*
 * Stand-in for FirebaseUI Auth's IdpResponse (the library cannot be resolved from the registry): the
 * answer of the sign-in stand-in screen, read from its result intent.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.EMAIL";

    private IdpResponse() {
    }

    /** The response of a sign-in, or null when the screen was left without signing in. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null || !resultIntent.hasExtra(EXTRA_EMAIL) ? null : new IdpResponse();
    }
}
