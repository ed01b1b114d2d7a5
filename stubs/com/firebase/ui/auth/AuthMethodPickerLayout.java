/*
 * Stand-in for FirebaseUI Auth's AuthMethodPickerLayout (the library cannot be resolved from the
 * registry): the app's own picker layout and which of its buttons stands for which provider.
 */
package com.firebase.ui.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps provider ids to their picker buttons, which the sign-in builder reads directly; unlike
 * FirebaseUI's class, it does not implement Parcelable.
 */
public class AuthMethodPickerLayout {

    static final String EMAIL = "password";
    static final String FACEBOOK = "facebook.com";
    static final String GOOGLE = "google.com";

    final int layoutId;
    final Map<String, Integer> buttonIds;

    private AuthMethodPickerLayout(int layoutId, Map<String, Integer> buttonIds) {
        this.layoutId = layoutId;
        this.buttonIds = buttonIds;
    }

    public static class Builder {

        private final int layoutId;
        private final Map<String, Integer> buttonIds = new HashMap<>();

        public Builder(int mainLayout) {
            layoutId = mainLayout;
        }

        public Builder setEmailButtonId(int emailButton) {
            buttonIds.put(EMAIL, emailButton);
            return this;
        }

        public Builder setFacebookButtonId(int facebookButton) {
            buttonIds.put(FACEBOOK, facebookButton);
            return this;
        }

        public Builder setGoogleButtonId(int googleButton) {
            buttonIds.put(GOOGLE, googleButton);
            return this;
        }

        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout(layoutId, new HashMap<>(buttonIds));
        }
    }
}
