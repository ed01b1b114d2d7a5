/*
 * Stand-in for FirebaseUI Auth's AuthUI (the library cannot be resolved from the registry): builds
 * the intent of the sign-in stand-in screen, StandInSignInActivity, which shows the picker layout
 * handed in and signs in the e-mail address that the user enters for a provider button.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider the picker offers. */
    public static final class IdpConfig {

        final String providerId;
        final String name;

        private IdpConfig(String providerId, String name) {
            this.providerId = providerId;
            this.name = name;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(AuthMethodPickerLayout.EMAIL, "e-mail");
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(AuthMethodPickerLayout.FACEBOOK, "Facebook");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(AuthMethodPickerLayout.GOOGLE, "Google");
            }
        }
    }

    public final class SignInIntentBuilder {

        private List<IdpConfig> providers = new ArrayList<>();
        private AuthMethodPickerLayout layout;
        private int theme;

        private SignInIntentBuilder() {
        }

        /** The stand-in keeps no saved credentials, so there is nothing to enable. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers = new ArrayList<>(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout authMethodPickerLayout) {
            layout = authMethodPickerLayout;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /** The intent of the stand-in screen: the layout, the theme and one button per available provider. */
        public Intent build() {
            if (layout == null) {
                throw new IllegalStateException("The sign-in stand-in shows the app's picker layout: set one");
            }
            ArrayList<Integer> buttonIds = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (IdpConfig provider : providers) {
                Integer buttonId = layout.buttonIds.get(provider.providerId);
                if (buttonId != null) {
                    buttonIds.add(buttonId);
                    names.add(provider.name);
                }
            }
            return new Intent(applicationContext(), StandInSignInActivity.class)
                    .putExtra(StandInSignInActivity.EXTRA_LAYOUT, layout.layoutId)
                    .putExtra(StandInSignInActivity.EXTRA_THEME, theme)
                    .putIntegerArrayListExtra(StandInSignInActivity.EXTRA_BUTTON_IDS, buttonIds)
                    .putStringArrayListExtra(StandInSignInActivity.EXTRA_PROVIDER_NAMES, names);
        }
    }

    /** FirebaseUI takes the application from FirebaseApp; the stand-in asks the framework for it. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to start the sign-in screen from", e);
        }
    }
}
