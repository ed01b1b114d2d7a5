/*
 * Launches the activity intent carried in the "runActivityIntent" extra, reusing the existing
 * instance when it is already on top.
 */
package com.peltera.runwithtreadr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver che si occupa di avviare l'activity ricevuta nell'intent.
 */
public class RunNotificationReceiver extends BroadcastReceiver {
    private static final String TAG="RunNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        Intent runIntent=intent.getParcelableExtra("runActivityIntent");

        // A receiver's context is not an activity, so the new-task flag is required; setFlags
        // replaces any flags the sender set.
        runIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(runIntent);
    }
}
