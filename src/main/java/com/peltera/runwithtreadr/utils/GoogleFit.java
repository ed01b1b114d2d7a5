package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Random;

/**
 * Asks the paired watch, which reads the fitness sensors, for the steps and heart rate of a run.
 * Requests go out as data items on "/wear_os_wear_path"; the answers come back through
 * WearListenerService as "actionResultSteps" and "actionResultHeartRate".
 */
public class GoogleFit {
    private final String TAG = "GoogleFit";

    private Context context;
    private SharedPreferences sharedPrefs;

    /**
     * Keeps the application context, because the instance lives in RunActivityViewModel.
     */
    public GoogleFit(Context context) {
        this.context = context.getApplicationContext();
        sharedPrefs = this.context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
    }

    /**
     * The watch is asked only with the heart rate setting on (default on) and the watch app found.
     */
    public boolean isWatchAvailable() {
        return sharedPrefs.getBoolean("heartRate", true)
                && sharedPrefs.getBoolean("wearDeviceAppInstalled", false);
    }

    /**
     * Sends one of "actionRequestSteps", "actionRequestHeartRate" or "actionRequestHeartRateStop".
     * The random id makes each item differ from the last, so the watch is told again. Without a
     * watch, or without Play services, the task fails and only a log line is written.
     */
    public void sendRequest(String action) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/wear_os_wear_path").setUrgent();
        putDataMapRequest.getDataMap().putInt("id", new Random().nextInt(999999));
        putDataMapRequest.getDataMap().putString(action, action);
        PutDataRequest request = putDataMapRequest.asPutDataRequest().setUrgent();
        try {
            Wearable.getDataClient(context).putDataItem(request)
                    .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {
                            Log.d(TAG, "sendRequest: sent " + action);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "sendRequest: " + action + " failed: " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
