/*
 * Stand-in for Firebase Authentication (not served by the registry): holds the signed-in account for
 * the life of the process. No one is signed in until the FirebaseUI stand-in screen
 * (com.firebase.ui.auth.StandInSignInActivity) signs an e-mail address in; signOut() forgets it.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs the account of this e-mail address in, as the provider screen of the sign-in stand-in
     * does once the user has entered it; there are no passwords.
     */
    public void signInWithEmail(String email) {
        currentUser = new FirebaseUser(email);
    }

    public void signOut() {
        currentUser = null;
    }
}
