package com.peltera.runwithtreadr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.peltera.runwithtreadr.services.NotificationService;

/**
 * Riceve l'allarme ripetuto (ogni 12 ore) impostato da NotificationService e avvia il controllo
 * delle notifiche.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        Intent intentIntent = new Intent(context, NotificationService.class);
        intentIntent.setAction("actionCheckNotifications");
        //Avvio il servizio in foreground per controllare le nuove notifiche.
        ContextCompat.startForegroundService(context, intentIntent);
    }
}
