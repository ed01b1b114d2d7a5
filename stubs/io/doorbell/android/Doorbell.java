/* Stand-in for the Doorbell feedback SDK (io.doorbell.android), not the library itself: a plain
 * feedback dialog with message and e-mail fields whose "Send" sends nothing. */
package io.doorbell.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/** A feedback dialog for one app of the feedback service. */
public class Doorbell {

    private final AlertDialog.Builder dialogBuilder;
    private final long appId;
    private final String apiKey;
    private final EditText messageField;
    private final EditText emailField;
    private String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Doorbell(Activity activity, long appId, String apiKey) {
        this.appId = appId;
        this.apiKey = apiKey;
        messageField = new EditText(activity);
        messageField.setHint("Your message");
        messageField.setMinLines(3);
        emailField = new EditText(activity);
        emailField.setHint("Your e-mail address");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(messageField);
        fields.addView(emailField);
        dialogBuilder = new AlertDialog.Builder(activity)
                .setView(fields)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel", null);
    }

    /** The builder of the dialog, for its title and the like. */
    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public void setEmail(String email) {
        emailField.setText(email);
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A value sent along with the feedback. */
    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public EditText getEmailField() {
        return emailField;
    }

    public void show() {
        dialogBuilder.show();
    }
}
