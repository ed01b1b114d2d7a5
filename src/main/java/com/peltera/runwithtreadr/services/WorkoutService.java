/*
 * Runs as a started service that plays sequences of trainer voice clips and keeps a workout
 * notification posted. Callers drive it only through intents: onStartCommand switches on the
 * action string and dispatches to the play, pause, resume, stop, volume and notification handlers.
 * A sequence is held either as resource ids in filesList or as Uris in filesListUri, with counter
 * indexing the current clip. Each clip gets its own MediaPlayer, whose completion listener
 * releases it and starts the next. The flags isPlaying, isPaused and isMediaPlayerReleased decide
 * which calls take effect.
 */
package com.peltera.runwithtreadr.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.receivers.RunNotificationReceiver;
import com.peltera.runwithtreadr.receivers.StopServiceReceiver;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;

import java.util.ArrayList;

/**
 * Service that plays queued trainer voice clips, either raw resource ids or content Uris, and owns
 * the workout notification. Every player control except releasePlayer does nothing while the
 * "trainerVoiceAudio" preference is false.
 */
public class WorkoutService extends Service {

    /**
     * Player for the current clip; null between clips and after a stop or release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Guards reset and release so a player is not released twice; starts true because no player
     * exists yet.
     */
    private boolean isMediaPlayerReleased = true;
    /**
     * True from the start of a sequence until a player is released; while true, a new play request
     * appends to the current list instead of restarting.
     */
    private boolean isPlaying;
    /**
     * Set by pausePlayer; stops playNext and playNextUri from starting the next clip until a
     * resume clears it.
     */
    private boolean isPaused;
    private ArrayList<Integer> filesList;
    private ArrayList<Uri> filesListUri;
    /**
     * Index, in whichever list is active, of the clip playing or about to play.
     */
    private int counter;
    private final String TAG = "WorkoutService";
    /**
     * Static, so they are shared by all instances; they are assigned in onCreate, and the player
     * methods read the "trainerVoiceAudio" and "trainerVoiceVolume" keys through them.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    /**
     * Chooses the Uri list over the resource-id list when resuming; it is kept between commands.
     */
    private boolean isAdditionalVoice;


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        sharedPrefs = getSharedPreferences("TreadR_Prefs", 0);
        prefEditor = sharedPrefs.edit();
        // The notification is posted as soon as the service is created, before any command is
        // handled, with no tap intent since none has arrived yet.
        updateNotification(getString(R.string.workout_service),
                getString(R.string.run_service_desc), null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "onStartCommand: ");

        // Starts empty so that a null intent falls to the default branch; getAction may still
        // return null, which the next check guards, because a switch on a null String throws.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null) {
            switch (action) {
                case "actionStartService":
                    isAdditionalVoice = intent.getBooleanExtra("extraAdditionalVoice", false);
                    break;

                case "actionPlayTrainer":
                    isAdditionalVoice = intent.getBooleanExtra("extraAdditionalVoice", false);
                    if (isAdditionalVoice) {
                        playTrainerUri(intent.getParcelableArrayListExtra("extraVoiceFileListUri"));
                    } else {
                        playTrainer(intent.getIntegerArrayListExtra("extraVoiceFileList"));
                    }
                    break;

                case "actionResumePlayer":
                    // Resume uses the list type last chosen by a start or play action.
                    if (isAdditionalVoice) {
                        resumePlayerUri();
                    } else {
                        resumePlayer();
                    }
                    break;

                case "actionPausePlayer":
                    pausePlayer();
                    break;

                case "actionStopPlayer":
                    stopPlayer();
                    break;

                case "actionUpdateNotification":
                    updateNotification(intent.getStringExtra("extraNotificationTitle"),
                            intent.getStringExtra("extraNotificationDesc"),
                            (Intent) intent.getParcelableExtra("runActivityIntent"));
                    break;

                case "actionStopService":
                    stopService();
                    break;

                case "actionStopRun":
                    stopRun();
                    break;

                case "actionAdjustVolume":
                    adjustVolume(intent.getBooleanExtra("extraVolumeUp", false));
                    break;

                default:
                    break;
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }


    /**
     * Starts a new sequence of resource clips when nothing is playing; otherwise it appends the
     * clips to the current list so they play afterwards. For example, while [a, b] plays, a call
     * with [c] makes the list [a, b, c].
     */
    public synchronized void playTrainer(final ArrayList<Integer> filesList) {
        // is trainer voice turned on
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if (filesList.size() > 0 && !isPlaying) {
                try {
                    this.filesList = filesList;
                    // Clearing the Uri list makes resumePlayerUri do nothing for this sequence.
                    this.filesListUri = null;
                    counter = 0;
                    isPlaying = true;
                    // MediaPlayer.create returns a prepared player; if it fails, the catch below
                    // resets isPlaying so the next request can start afresh.
                    mediaPlayer = MediaPlayer.create(this, filesList.get(counter));
                    // The stored volume is a percentage; for example, 70 becomes 0.7 for both
                    // channels.
                    float tvv = (sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT)) / 100f;
                    mediaPlayer.setVolume(tvv, tvv);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The list length is read at completion time, so clips appended
                            // meanwhile are also played. Trace with [a, b]: after a, counter goes
                            // 0→1 and playNext plays b; after b, counter goes 1→2 and playNext
                            // finds size 2 not above 2 and releases.
                            if (filesList.size() > 0 && filesList.size() > counter) {
                                // The finished player is released before the next one is created,
                                // so only one player exists at a time.
                                releasePlayer();
                                counter++;
                                playNext();
                            } else {
                                releasePlayer();
                            }
                        }
                    });
                    startPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                    isPlaying = false;
                }
            } else if (this.filesList != null) {
                this.filesList.addAll(filesList);
            }
        }
    }

    /**
     * Same flow as playTrainer, but for content Uris; it clears filesList so that resumePlayer
     * ignores this sequence.
     */
    public synchronized void playTrainerUri(final ArrayList<Uri> filesListUri) {
        // is trainer voice turned on
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if (filesListUri.size() > 0 && !isPlaying) {
                try {
                    this.filesListUri = filesListUri;
                    this.filesList = null;
                    counter = 0;
                    isPlaying = true;
                    mediaPlayer = MediaPlayer.create(this, filesListUri.get(counter));
                    float tvv = (sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT)) / 100f;
                    mediaPlayer.setVolume(tvv, tvv);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (filesListUri.size() > 0 && filesListUri.size() > counter) {
                                releasePlayer();
                                counter++;
                                playNextUri();
                            } else {
                                releasePlayer();
                            }
                        }
                    });
                    startPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                    isPlaying = false;
                }
            } else if (this.filesListUri != null) {
                this.filesListUri.addAll(filesListUri);
            }
        }
    }

    /**
     * Plays filesList[counter] with a fresh player wired to the same advance-on-completion
     * listener. When paused or past the end it only releases the player and leaves counter
     * unchanged, so a resume continues from it.
     */
    private synchronized void playNext() {
        if (filesList.size() > 0 && filesList.size() > counter && !isPaused) {
            try {
                mediaPlayer = MediaPlayer.create(this, filesList.get(counter));
                float tvv = (sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT)) / 100f;
                mediaPlayer.setVolume(tvv, tvv);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (filesList.size() > 0 && filesList.size() > counter) {
                            releasePlayer();
                            counter++;
                            playNext();
                        } else {
                            releasePlayer();
                        }
                    }
                });
                startPlayer();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            releasePlayer();
        }
    }

    /**
     * Uri counterpart of playNext, with the same paused and end-of-list rules.
     */
    private synchronized void playNextUri() {
        if (filesListUri.size() > 0 && filesListUri.size() > counter && !isPaused) {
            try {
                mediaPlayer = MediaPlayer.create(this, filesListUri.get(counter));
                float tvv = (sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT)) / 100f;
                mediaPlayer.setVolume(tvv, tvv);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (filesListUri.size() > 0 && filesListUri.size() > counter) {
                            releasePlayer();
                            counter++;
                            playNextUri();
                        } else {
                            releasePlayer();
                        }
                    }
                });
                startPlayer();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            releasePlayer();
        }
    }

    /**
     * The three flags change only after start returns; with the voice off or no player, nothing
     * changes.
     */
    private void startPlayer() {
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                isMediaPlayerReleased = false;
                isPaused = false;
                isPlaying = true;
            }
        }
    }

    /**
     * A paused player that still exists continues mid-clip; if no player exists, the clip at
     * counter is started, provided one remains.
     */
    private void resumePlayer() {
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if ((filesList != null)) {
                isPaused = false;

                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isMediaPlayerReleased = false;
                } else {
                    if (filesList.size() > counter) {
                        playNext();
                    }
                }
            }
        }
    }

    private void resumePlayerUri() {
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if ((filesListUri != null)) {
                isPaused = false;

                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isMediaPlayerReleased = false;
                } else {
                    if (filesListUri.size() > counter) {
                        playNextUri();
                    }
                }
            }
        }
    }


    /**
     * Sets the pause flag and pauses any current player, keeping it so that a resume can continue
     * the same clip.
     */
    private void pausePlayer() {
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            isPaused = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                isMediaPlayerReleased = false;
            }
        }
    }

    /**
     * The first branch stops an active player before resetting and releasing it; the second
     * releases a player not marked as playing without calling stop. Both leave mediaPlayer null.
     */
    public void stopPlayer() {
        if (sharedPrefs.getBoolean("trainerVoiceAudio", true)) {
            if (mediaPlayer != null && isPlaying && !isMediaPlayerReleased) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                isMediaPlayerReleased = true;
                isPlaying = false;
            } else if (mediaPlayer != null && !isMediaPlayerReleased) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                isMediaPlayerReleased = true;
            }
        }
    }

    /**
     * Unlike the other controls, it ignores the voice preference, so shutting down frees the
     * player even when the voice is switched off.
     */
    public void releasePlayer() {
        Log.d(TAG, "releasePlayer: ");
        if (mediaPlayer != null && !isMediaPlayerReleased) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isMediaPlayerReleased = true;
            isPlaying = false;
            Log.d(TAG, "releasePlayer: RELEASED!");
        }
    }

    private void updateNotification(String title, String description, Intent runActivityIntent) {
        // Displays the foreground service notification;
        // the run activity intent is handed to RunNotificationReceiver for notification taps
        Intent displayRunActivityIntent = new Intent(this, RunNotificationReceiver.class);
        PendingIntent runPendingIntent = null;
        // Without a run activity intent, the content intent stays null and tapping the
        // notification opens nothing.
        if (runActivityIntent != null) {
            displayRunActivityIntent.putExtra("runActivityIntent", runActivityIntent);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
            // newest run activity intent is the one delivered.
            runPendingIntent = PendingIntent.getBroadcast(this, 0, displayRunActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent stopSelfIntent = new Intent(this, StopServiceReceiver.class);
        stopSelfIntent.setAction("actionStopService");
        // The stop button broadcasts "actionStopService" to StopServiceReceiver.
        PendingIntent stopSelfPendingIntent = PendingIntent.getBroadcast(this, 0, stopSelfIntent, 0);
        Notification notificationForegroundService = new NotificationCompat.Builder(this,
                "notificationChannelWorkoutService")
                .setSmallIcon(R.drawable.ic_coach)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVibrate(null)
                .setSound(null)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setColor(getResources().getColor(R.color.colorPrimaryVariant))
                .setContentInfo(getString(R.string.app_name))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(runPendingIntent)
                .addAction(R.drawable.ic_stop, getString(R.string.stop), stopSelfPendingIntent)
                .build();
        Utils.displayForegroundServiceNotification(this, Constants.NOTIFICATION_ID_VOICE_SERVICE,
                notificationForegroundService, true);
    }

    /**
     * Steps the stored volume by 5: for example, 50 up gives 55, 50 down gives 45, and 3 down
     * stays 3. The new value is committed, read back and applied at once to any current player.
     */
    private void adjustVolume(boolean volumeUp) {
        int trainerVoiceVolume = sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT);
        if (volumeUp && trainerVoiceVolume <= 98) {
            trainerVoiceVolume = trainerVoiceVolume + 5;
        } else if (!volumeUp && trainerVoiceVolume >= 5) {
            trainerVoiceVolume = trainerVoiceVolume - 5;
        }
        prefEditor.putInt("trainerVoiceVolume", trainerVoiceVolume).commit();
        float tvv = (sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT)) / 100f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(tvv, tvv);
        }
    }


    /**
     * Releases the player and clears the notification before stopSelf; onDestroy repeats both, and
     * its releasePlayer then finds no player.
     */
    private void stopService() {
        Log.d(TAG, "stopService: ");
        releasePlayer();
        Utils.clearNotification(this, Constants.NOTIFICATION_ID_VOICE_SERVICE);
        stopSelf();
    }

    private void stopRun() {
        Log.d(TAG, "stopRun: ");
        // Broadcasts "actionStopRun" so receivers can end the run before the service shuts down.
        sendBroadcast(new Intent("actionStopRun"));
        stopService();
    }

    /**
     * Swiping the app out of recents ends the run the same way as the stop-run action.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopRun();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is only usable through started intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Frees the player and the notification even when the system destroys the service without
        // a stop action.
        releasePlayer();
        Utils.clearNotification(getApplicationContext(), Constants.NOTIFICATION_ID_VOICE_SERVICE);
        super.onDestroy();
    }
}
