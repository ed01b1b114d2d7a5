package com.peltera.runwithtreadr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.peltera.runwithtreadr.services.NotificationService;

/**
 * Avvia il servizio delle notifiche al boot del dispositivo.
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG="BootReceiver";

    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");

        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        //Segno che l'allarme della notifica non è ancora impostato.
        prefEditor
                .putBoolean("isNotificationAlarmSet", false)
                .commit();

        Intent intentIntent=new Intent(context, NotificationService.class);
        intentIntent.setAction("actionSetNotificationAlarm");
        //Avvio il servizio in foreground per impostare l'allarme della notifica.
        ContextCompat.startForegroundService(context,intentIntent);

        Log.d(TAG, "NotificationService Started from BootReceiver");
    }
}
