package com.peltera.runwithtreadr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.peltera.runwithtreadr.services.WorkoutService;

/**
 * Receiver utilizzato per fermare il servizio di allenamento.
 */
public class StopServiceReceiver extends BroadcastReceiver {
    private static final String TAG="StopServiceReceiver";

    /**
     * Invia l'intent ad avviare il servizio. Con l'action "actionStopRun", così da far terminare il
     * servizio.
     * @param context Il contesto dell'applicazione.
     * @param intentStop L'intent ricevuto.
     */
    @Override
    public void onReceive(Context context, Intent intentStop) {
        final Intent workoutServiceIntent = new Intent(context, WorkoutService.class);
        workoutServiceIntent.setAction("actionStopRun");
        //Avvio comunque il servizio in foreground in modo tale da farlo terminare.
        ContextCompat.startForegroundService(context,workoutServiceIntent);
    }
}
