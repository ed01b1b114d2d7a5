/*
 * Stand-in for FirebaseUI Auth's sign-in screen (the library cannot be resolved from the registry):
 * a plain sign-in, not an identity provider. It shows the app's picker layout in the theme handed in;
 * each provider button asks for an e-mail address (no password) and signs that account in through
 * the FirebaseAuth stand-in, then finishes with RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class StandInSignInActivity extends AppCompatActivity {

    static final String EXTRA_LAYOUT = "com.firebase.ui.auth.extra.LAYOUT";
    static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";
    static final String EXTRA_BUTTON_IDS = "com.firebase.ui.auth.extra.BUTTON_IDS";
    static final String EXTRA_PROVIDER_NAMES = "com.firebase.ui.auth.extra.PROVIDER_NAMES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_THEME, 0) != 0) {
            setTheme(intent.getIntExtra(EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);
        setContentView(intent.getIntExtra(EXTRA_LAYOUT, 0));

        ArrayList<Integer> buttonIds = intent.getIntegerArrayListExtra(EXTRA_BUTTON_IDS);
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_PROVIDER_NAMES);
        for (int i = 0; i < buttonIds.size(); i++) {
            View button = findViewById(buttonIds.get(i));
            final String provider = names.get(i);
            if (button != null) {
                button.setOnClickListener(v -> askForEmail(provider));
            }
        }
    }

    /** A small dialog with an e-mail field; OK signs that address in once it looks like one. */
    private void askForEmail(String provider) {
        final EditText emailField = new EditText(this);
        emailField.setId(android.R.id.edit);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint("E-mail address");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Sign in with " + provider)
                .setView(emailField)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Enter an e-mail address");
                return;
            }
            dialog.dismiss();
            FirebaseAuth.getInstance().signInWithEmail(email);
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_EMAIL, email));
            finish();
        });
    }
}
