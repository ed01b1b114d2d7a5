/*
 * Receives data items synced from a paired wearable and routes them on the phone side. It looks
 * only at changed, valid items on the "/wear_os_phone_path" path. A step count or heart rate in
 * such an item is passed to RunActivity by starting it with an action and an extra named after the
 * key. A fitness permission result is stored in the "TreadR_Prefs" preferences instead. The
 * preferences and their editor are fetched again on each callback.
 */
package com.peltera.runwithtreadr.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.runwithtreadr.activities.RunActivity;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;

public class WearListenerService extends WearableListenerService {

    private static final String TAG = "WearListenerService";
    private PutDataRequest requestToSend;
    private int messageIncrement = 0;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.d(TAG, "onDataChanged()");
        super.onDataChanged(dataEventBuffer);

        // Preferences are opened on every callback rather than in onCreate, so the editor used
        // below is always a fresh one for this call.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", 0);
        prefEditor = sharedPrefs.edit();

        try {
            for (DataEvent event : dataEventBuffer) {
                // Deleted items and invalid events are skipped; only changed items carry a data
                // map worth reading.
                if (event.isDataValid() && event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = event.getDataItem();
                    // Items on any other path are ignored entirely.
                    if ("/wear_os_phone_path".equals(dataItem.getUri().getPath())) {
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                        Log.d(TAG, "dataMap: " + dataMap.toString());

                        // The three key checks are independent, so a data map holding both steps
                        // and heart rate starts RunActivity twice, once per action.
                        if (dataMap.containsKey("actionResultSteps")) {
                            Log.d(TAG, "onDataChanged: actionResultSteps");
                            Log.d(TAG, "onDataChanged: steps: " + dataMap.getInt("actionResultSteps"));
                            Intent intent = new Intent(this, RunActivity.class);
                            intent.setAction("actionResultSteps");
                            intent.putExtra("actionResultSteps", dataMap.getInt("actionResultSteps"));
                            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called
                            // from a service context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        if (dataMap.containsKey("actionResultHeartRate")) {
                            Log.d(TAG, "onDataChanged: actionResultHeartRate");
                            Intent intent = new Intent(this, RunActivity.class);
                            intent.setAction("actionResultHeartRate");
                            intent.putExtra("actionResultHeartRate", dataMap.getInt("actionResultHeartRate"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        if (dataMap.containsKey("resultGoogleFitPermission")) {
                            Log.d(TAG, "onDataChanged: resultGoogleFitPermission");
                            // commit writes synchronously, so the flag is stored before the next
                            // event is read.
                            prefEditor.putBoolean("resultGoogleFitPermission",
                                    dataMap.getBoolean("resultGoogleFitPermission")).commit();
                        }
                    }
                }
            }
            // Releasing the buffer frees the events it holds; it comes after the loop because
            // every item read above comes from it.
            dataEventBuffer.release();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
