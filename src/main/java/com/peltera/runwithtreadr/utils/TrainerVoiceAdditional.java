/*
 * Assembles ordered playlists of recorded trainer-voice mp3 clips for a run and sends them to
 * WorkoutService as intents, together with play, pause, resume, stop and volume commands. Each
 * getDefault* lookup turns a numeric clip id and the voice selection from shared preferences into
 * a file Uri under files/voices. getRandom and getRandomFile keep rotation and no-repeat state in
 * those same preferences, so phrases vary across calls and runs. The builders combine these
 * lookups with getPaceFile and getNumberFile. getPreSegment also measures its lead-in clips on
 * background threads and reports their summed length through OnTrainerVoiceListener.
 */
package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.services.WorkoutService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TrainerVoiceAdditional {
    /**
     * Log tag derived from the class, so every instance logs under the same tag even though the
     * field is per instance.
     */
    private final String TAG = TrainerVoiceAdditional.class.getSimpleName();

    private Context context;
    /**
     * Static, so all instances share one preferences handle, and each constructor reassigns it to
     * the same file, "TreadR_Prefs", opened with mode 0 (private). Rotation counters, no-repeat
     * histories, the voice selection and both reminder switches all live in this file.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * One shared editor. Every write in this class is followed by commit(), which persists
     * synchronously on the calling thread, so the next read in getRandom or getRandomFile already
     * sees the new value.
     */
    private static SharedPreferences.Editor prefEditor;
    /**
     * Root for all clips. Playlist clips live in voices/<selection>/ and the clips from
     * getDefaultSample live in the sibling voices/<selection>_samples/.
     */
    private File internalDirectory;
    /**
     * Receives the measured lead-in length from countClip. It is used without a null check, so
     * getPreSegment needs an instance that was built with a listener.
     */
    private OnTrainerVoiceListener listener;
    /**
     * Passed to Utils.getStrideUserPrefString when a cadence value is spoken; nothing else here
     * reads it.
     */
    private User user;
    /**
     * Running sum, in ms, of the clip durations measured for the current getPreSegment call.
     * getPreSegment resets it, and only countClip adds to it.
     */
    private int offset = 0;
    /**
     * Number of clips getPreSegment queued for measurement. It always equals the size of that
     * call's listOffset, because the two are incremented together.
     */
    private int offsetTotal = 0;
    /**
     * Clips measured so far, including those that failed and counted as 0 ms. The listener fires
     * when this reaches offsetTotal.
     */
    private int offsetCounted = 0;

    /**
     * Receives the summed length in ms of the clips up to and including the countdown, plus 350 ms
     * per clip. It is called from inside a MediaPlayer prepared callback, or from the measuring
     * thread when the last clip to be counted could not be opened.
     */
    public interface OnTrainerVoiceListener {
        void onOffsetReady(int offset);
    }

    // Builds lists of recorded trainer voice files and hands them to WorkoutService for playback
    public TrainerVoiceAdditional(Context context, OnTrainerVoiceListener listener, User user, boolean start_service) {
        Log.d(TAG, "TrainerVoiceAdditional: ");
        this.context = context;
        // Must be set before any other use, because getRandom, getRandomFile and every playlist
        // builder read and write through sharedPrefs. Since the fields are static, a second
        // instance replaces the handle the first one uses, but both point at the same preferences
        // file.
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", 0);
        prefEditor = sharedPrefs.edit();

        // Built from the platform data directory rather than from a Context files call; for
        // package P it resolves to <data dir>/data/P/files/voices. Nothing is created or checked
        // here. A missing file only shows up when its Uri is played or measured.
        internalDirectory = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files/voices");
        this.listener = listener;
        this.user = user;

        // With start_service false nothing is sent now. Every command method below still starts
        // the service with its own intent, so the first command sent will create the service if it
        // is not running.
        if (start_service) {
            startVoiceService();
        }
    }


    /**
     * Sends actionStartService with extraAdditionalVoice = true, the same flag playTrainer sets.
     * ContextCompat.startForegroundService uses startForegroundService on Android 8.0 and later
     * and startService before that.
     */
    private void startVoiceService() {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionStartService");
        intent.putExtra("extraAdditionalVoice", true);
        ContextCompat.startForegroundService(context, intent);
    }


    // Cycles through the variants 1..3 of a voice file per trainer and id
    private int getRandom(String language, int voiceTrainerId) {

        // The key combines the first argument and the id, for example voice_random_V_7 for the
        // incline prompt of selection V. Each clip id therefore rotates on its own, and the
        // rotation survives new instances and app restarts. A missing key reads as 1.
        int random = sharedPrefs.getInt("voice_random_" + language + "_" + voiceTrainerId, 1);
        // Trace: stored 1 returns 1 and stores 2; stored 2 returns 2 and stores 3; stored 3
        // returns 3 and wraps back to 1. The method returns the value read before the write, so
        // the first call for a key always gives variant 1.
        if (random == 3) {
            prefEditor.putInt("voice_random_" + language + "_" + voiceTrainerId, 1).commit();
        } else {
            prefEditor.putInt("voice_random_" + language + "_" + voiceTrainerId, random + 1).commit();
        }
        return random;
    }


    /**
     * Maps the pace clip ids 0 to 5, which come from getPaceFile, and id 6, the countdown that
     * getPreSegment asks for directly, to a file. Variants 1 to 3 rotate through getRandom.
     * less_more matters only for ids 2 to 5. Any other id returns null but still advances that
     * id's counter, because getRandom runs before the switch.
     */
    public Uri getDefaultPace(String voiceTrainerChoice, int paceId, boolean less_more) {
        Uri voiceUri = null;

        // new File drops the trailing slash, so path is the absolute voices/<selection> directory,
        // and each file name is appended after a single separator. Every lookup below builds its
        // path the same way.
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();

        // Called unconditionally, so the counter advances on every lookup, even when less_more
        // later overrides the variant.
        int random = getRandom(voiceTrainerChoice, paceId);

        switch (paceId) {
            // Ids 0 and 1 rotate through all three variants whatever less_more is.
            case 0:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_warm_up_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_warm_up_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_warm_up_3.mp3"));
                }
                break;
            case 1:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_nice_and_steady_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_nice_and_steady_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_nice_and_steady_3.mp3"));
                }
                break;
            // With less_more false, random values 2 and 3 both fall back to variant 1, so this id
            // then only ever plays variant 1; with true, all three rotate. The builders pass true
            // for the current segment and false for the announced next segment.
            case 2:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_pick_it_up_1.mp3"));
                } else if (random == 2) {
                    if (less_more) {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_pick_it_up_2.mp3"));
                    } else {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_pick_it_up_1.mp3"));
                    }
                } else {
                    if (less_more) {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_pick_it_up_3.mp3"));
                    } else {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_pick_it_up_1.mp3"));
                    }
                }
                break;
            // Here only random 2 falls back to variant 1 when less_more is false; random 3 plays
            // variant 3 either way. Ids 4 and 5 follow the same pattern.
            case 3:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_to_the_max_1.mp3"));
                } else if (random == 2) {
                    if (less_more) {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_to_the_max_2.mp3"));
                    } else {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_to_the_max_1.mp3"));
                    }
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_to_the_max_3.mp3"));
                }
                break;
            case 4:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_walk_it_out_1.mp3"));
                } else if (random == 2) {
                    if (less_more) {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_walk_it_out_2.mp3"));
                    } else {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_walk_it_out_1.mp3"));
                    }
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_walk_it_out_3.mp3"));
                }
                break;
            case 5:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_cool_down_1.mp3"));
                } else if (random == 2) {
                    if (less_more) {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_cool_down_2.mp3"));
                    } else {
                        voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_cool_down_1.mp3"));
                    }
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_cool_down_3.mp3"));
                }
                break;
            // getPaceFile never produces id 6; getPreSegment passes it directly, and less_more has
            // no effect on it.
            case 6:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_5_4_3_2_1_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_5_4_3_2_1_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_5_4_3_2_1_3.mp3"));
                }
                break;
        }
        // Null when the id matched no case. Callers add the result to their playlist without
        // checking it.
        return voiceUri;
    }


    /**
     * Handles only ids 7 (incline) and 8 (speed), the two prompts the builders place before a
     * spoken number. Any other id returns null. Variants rotate per id through getRandom.
     */
    public Uri getDefaultAdjust(String voiceTrainerChoice, int adjustId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, adjustId);
        switch (adjustId) {
            case 7:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_incline_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_incline_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_incline_3.mp3"));
                }
                break;
            case 8:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_speed_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_speed_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_adjust_speed_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Ids 87, 88 and 89 are three interchangeable lead-ins. The builders pick one with
     * getRandomFile("voiceNextRandom", 3) before naming the next segment's pace. Two layers of
     * variety stack here: getRandomFile picks the phrase, then getRandom picks its recorded
     * variant.
     */
    public Uri getDefaultNext(String voiceTrainerChoice, int nextId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, nextId);
        switch (nextId) {
            case 87:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_coming_up_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_coming_up_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_coming_up_3.mp3"));
                }
                break;
            case 88:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_up_next_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_up_next_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_up_next_3.mp3"));
                }
                break;
            case 89:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_next_segment_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_next_segment_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_next_next_segment_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Ids 90 to 92, chosen by getHalfWayDoneRun. As with the other rotating lookups, any other id
     * returns null after still advancing that id's counter.
     */
    public Uri getDefaultHalfWay(String voiceTrainerChoice, int halfwayId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, halfwayId);
        switch (halfwayId) {
            case 90:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_half_way_done_run_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_half_way_done_run_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_half_way_done_run_3.mp3"));
                }
                break;
            case 91:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_run_is_half_done_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_run_is_half_done_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_run_is_half_done_3.mp3"));
                }
                break;
            case 92:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_made_it_half_way_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_made_it_half_way_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_half_way_made_it_half_way_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Spoken-number lookup with no rotation, so it never touches preferences. Id 9 is the decimal
     * point, ids 11 to 35 map to "_number_N_" files, and ids 10 and 36 to 55 map to "_number_0"
     * and "_number_N" files. getNumberFile produces these ids; its -1 for an unmapped number
     * matches no case here and yields null.
     */
    public Uri getDefaultNumber(String voiceTrainerChoice, int numberId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        switch (numberId) {
            case 9:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_point.mp3"));
                break;
            case 10:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_0.mp3"));
                break;
            case 11:
                // Ids 11 to 35 are getNumberFile(0, n) results with id = n + 10. For example, 12
                // gives id 22 and "_number_12_.mp3".
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_1_.mp3"));
                break;
            case 12:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_2_.mp3"));
                break;
            case 13:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_3_.mp3"));
                break;
            case 14:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_4_.mp3"));
                break;
            case 15:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_5_.mp3"));
                break;
            case 16:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_6_.mp3"));
                break;
            case 17:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_7_.mp3"));
                break;
            case 18:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_8_.mp3"));
                break;
            case 19:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_9_.mp3"));
                break;
            case 20:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_10_.mp3"));
                break;
            case 21:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_11_.mp3"));
                break;
            case 22:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_12_.mp3"));
                break;
            case 23:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_13_.mp3"));
                break;
            case 24:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_14_.mp3"));
                break;
            case 25:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_15_.mp3"));
                break;
            case 26:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_16_.mp3"));
                break;
            case 27:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_17_.mp3"));
                break;
            case 28:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_18_.mp3"));
                break;
            case 29:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_19_.mp3"));
                break;
            case 30:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_20_.mp3"));
                break;
            case 31:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_21_.mp3"));
                break;
            case 32:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_22_.mp3"));
                break;
            case 33:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_23_.mp3"));
                break;
            case 34:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_24_.mp3"));
                break;
            case 35:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_25_.mp3"));
                break;
            case 36:
                // Ids 36 to 55 are getNumberFile(1, n) results with id = n + 35. For example, 5
                // gives id 40 and "_number_5.mp3"; getNumberFile(1, 0) gives id 10 above.
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_1.mp3"));
                break;
            case 37:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_2.mp3"));
                break;
            case 38:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_3.mp3"));
                break;
            case 39:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_4.mp3"));
                break;
            case 40:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_5.mp3"));
                break;
            case 41:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_6.mp3"));
                break;
            case 42:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_7.mp3"));
                break;
            case 43:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_8.mp3"));
                break;
            case 44:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_9.mp3"));
                break;
            case 45:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_10.mp3"));
                break;
            case 46:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_11.mp3"));
                break;
            case 47:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_12.mp3"));
                break;
            case 48:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_13.mp3"));
                break;
            case 49:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_14.mp3"));
                break;
            case 50:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_15.mp3"));
                break;
            case 51:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_16.mp3"));
                break;
            case 52:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_17.mp3"));
                break;
            case 53:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_18.mp3"));
                break;
            case 54:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_19.mp3"));
                break;
            case 55:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_number_20.mp3"));
                break;
        }
        return voiceUri;
    }


    /**
     * Mixes two kinds of id. Ids 56, 57, 58 and 97 rotate through three variants, while 93, 94,
     * 95, 96 and 101 each have a single file. getRandom still runs for the single-file ids, so
     * their counters advance without effect. Ids 56 to 58 come from getTimeLeft; the rest come
     * from addCurrentSegmentTime.
     */
    public Uri getDefaultTimeLeft(String voiceTrainerChoice, int timeLeftId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, timeLeftId);
        switch (timeLeftId) {
            case 56:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_30_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_30_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_30_3.mp3"));
                }
                break;
            case 57:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_1_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_1_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_1_3.mp3"));
                }
                break;
            case 58:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_2_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_2_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_2_3.mp3"));
                }
                break;
            // Single-file ids. Case order in a switch has no effect, so 101 sitting between 94 and
            // 95 is only placement.
            case 93:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_for_1.mp3"));
                break;
            case 94:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minute_1.mp3"));
                break;
            case 101:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_30_seconds_1.mp3"));
                break;
            case 95:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minutes_1.mp3"));
                break;
            case 96:
                voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minute_30_seconds_1.mp3"));
                break;
            case 97:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minutes_30_seconds_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minutes_30_seconds_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_time_left_minutes_30_seconds_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Each id handled here rotates three variants. getEncouragement picks among 59 to 70 by pace.
     * getPreSegment and getPostSegment use 99 and 100 when the next segment keeps the pace but
     * raises or lowers the incline.
     */
    public Uri getDefaultEncourage(String voiceTrainerChoice, int encourageId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, encourageId);
        switch (encourageId) {
            case 59:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_it_up_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_it_up_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_it_up_3.mp3"));
                }
                break;
            case 60:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_can_do_it_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_can_do_it_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_can_do_it_3.mp3"));
                }
                break;
            case 61:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_i_believe_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_i_believe_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_i_believe_3.mp3"));
                }
                break;
            case 62:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_doing_great_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_doing_great_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_doing_great_3.mp3"));
                }
                break;
            case 63:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_got_this_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_got_this_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_u_got_this_3.mp3"));
                }
                break;
            case 64:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_almost_done_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_almost_done_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_almost_done_3.mp3"));
                }
                break;
            case 65:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_final_push_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_final_push_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_final_push_3.mp3"));
                }
                break;
            case 66:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_half_way_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_half_way_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_half_way_3.mp3"));
                }
                break;
            case 67:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_looking_good_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_looking_good_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_looking_good_3.mp3"));
                }
                break;
            case 68:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_stay_hydrated_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_stay_hydrated_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_stay_hydrated_3.mp3"));
                }
                break;
            case 69:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_breathing_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_breathing_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_keep_breathing_3.mp3"));
                }
                break;
            case 70:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_nice_sprint_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_nice_sprint_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_nice_sprint_3.mp3"));
                }
                break;
            case 98:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_dont_forget_to_breathe_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_dont_forget_to_breathe_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_dont_forget_to_breathe_3.mp3"));
                }
                break;
            case 99:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_add_incline_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_add_incline_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_add_incline_3.mp3"));
                }
                break;
            case 100:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_remove_incline_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_remove_incline_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_encourage_ready_to_remove_incline_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Ids 71 to 78 are the closers getEndRun picks one of; getEndRun appends 79 after it every
     * time.
     */
    public Uri getDefaultEndRun(String voiceTrainerChoice, int voiceId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, voiceId);
        switch (voiceId) {
            case 71:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_job_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_job_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_job_3.mp3"));
                }
                break;
            case 72:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_run_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_run_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_run_3.mp3"));
                }
                break;
            case 73:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_workout_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_workout_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_great_workout_3.mp3"));
                }
                break;
            case 74:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_ur_finished_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_ur_finished_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_ur_finished_3.mp3"));
                }
                break;
            case 75:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_completed_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_completed_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_congrats_completed_3.mp3"));
                }
                break;
            case 76:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_all_done_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_all_done_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_all_done_3.mp3"));
                }
                break;
            case 77:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_well_done_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_well_done_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_well_done_3.mp3"));
                }
                break;
            case 78:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_amazing_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_amazing_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_amazing_3.mp3"));
                }
                break;
            case 79:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_dont_forget_stretch_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_dont_forget_stretch_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_end_run_dont_forget_stretch_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Ids 80 to 84. getStartRun draws from all five, while getPreSegment only uses 80 and 81 as
     * its measured opening clip.
     */
    public Uri getDefaultStartRun(String voiceTrainerChoice, int startId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, startId);
        switch (startId) {
            case 80:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_here_we_go_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_here_we_go_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_here_we_go_3.mp3"));
                }
                break;
            case 81:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_get_ready_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_get_ready_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_get_ready_3.mp3"));
                }
                break;
            case 82:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_lets_get_started_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_lets_get_started_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_lets_get_started_3.mp3"));
                }
                break;
            case 83:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_put_tunes_on_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_put_tunes_on_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_put_tunes_on_3.mp3"));
                }
                break;
            case 84:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_have_a_great_run_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_have_a_great_run_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "/" + voiceTrainerChoice + "_start_run_have_a_great_run_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Unlike the other lookups, these files sit in a sibling directory: path plus "_samples" gives
     * voices/<selection>_samples/. Ids 85 and 86 each rotate three variants, keyed the same way as
     * the other lookups.
     */
    public Uri getDefaultSample(String voiceTrainerChoice, int sampleId) {
        Uri voiceUri = null;
        String path = new File(internalDirectory + "/" + voiceTrainerChoice + "/").getAbsolutePath();
        int random = getRandom(voiceTrainerChoice, sampleId);
        switch (sampleId) {
            case 85:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_pick_me_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_pick_me_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_pick_me_3.mp3"));
                }
                break;
            case 86:
                if (random == 1) {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_my_voice_best_1.mp3"));
                } else if (random == 2) {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_my_voice_best_2.mp3"));
                } else {
                    voiceUri = Uri.fromFile(new File(path + "_samples/" + voiceTrainerChoice + "_sample_my_voice_best_3.mp3"));
                }
                break;
        }
        return voiceUri;
    }


    /**
     * Hands a finished playlist, in play order, to WorkoutService under extraVoiceFileListUri,
     * with the additional-voice flag set. synchronized takes the same instance lock as
     * addToOffset, countClip and getOffset. Null entries from lookups that matched no file are
     * passed on unchanged.
     */
    public synchronized void playTrainer(ArrayList<Uri> voiceUriSegment) {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionPlayTrainer");
        intent.putExtra("extraVoiceFileListUri", voiceUriSegment);
        intent.putExtra("extraAdditionalVoice", true);
        ContextCompat.startForegroundService(context, intent);
    }



    /**
     * The player commands carry no extras. Each one is a separate intent started through
     * startForegroundService, and WorkoutService's handling of the action decides what it does.
     */
    public void resumePlayer() {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionResumePlayer");
        ContextCompat.startForegroundService(context, intent);
    }

    public void pausePlayer() {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionPausePlayer");
        ContextCompat.startForegroundService(context, intent);
    }

    public void stopPlayer() {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionStopPlayer");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Stopping is also requested through startForegroundService, as an actionStopService command
     * for the service to act on, rather than through Context.stopService.
     */
    public void stopService() {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionStopService");
        ContextCompat.startForegroundService(context, intent);
    }


    /**
     * extraVolumeUp is true for a step up and false for a step down. The step size is not set
     * here.
     */
    public void adjustVolume(boolean isUp) {
        Intent intent = new Intent(context, WorkoutService.class);
        intent.setAction("actionAdjustVolume");
        intent.putExtra("extraVolumeUp", isUp);
        ContextCompat.startForegroundService(context, intent);
    }


    // Picks a number 1..total not yet used in the comma separated list stored under the key; starts over when all are used
    public int getRandomFile(String shred_pref_string, int total) {
        // The stored value is a comma-separated history of the picks in the current round, for
        // example "2,5". A missing value reads as empty, which gives an empty list and starts a
        // round.
        String list_string = sharedPrefs.getString(shred_pref_string, "");
        // Arrays.asList gives a fixed-size view. It is only searched; new picks are appended to
        // the stored string instead.
        List<String> list = list_string.isEmpty() ? new ArrayList<String>() : Arrays.asList(list_string.split(","));
        int rand = 0;
        // Mid-round, at least one number in 1..total is still unused, so the retry loop ends.
        // Trace with total 5 and history "2,5": draws repeat until 1, 3 or 4 comes up, say 3, then
        // "2,5,3" is stored and 3 returned. Retries grow as the round fills; with one number left,
        // each draw hits it with probability 1/total.
        if (list.size() > 0 && list.size() < total) {
            boolean not_contains = true;
            while (not_contains) {
                // A fresh Random per draw. The + 1 shifts nextInt's 0..total-1 to 1..total.
                rand = new Random().nextInt(total) + 1;
                if (!list.contains(String.valueOf(rand))) {
                    // Appends "," and the new number to the stored history. The contains test
                    // above compares strings because the history holds decimal text.
                    prefEditor.putString(shred_pref_string, sharedPrefs.getString(shred_pref_string, "") + "," + String.valueOf(rand)).commit();
                    not_contains = false;
                }
            }
        } else {
            // An empty history or a full round (size == total) draws any number and stores it
            // alone, starting a new round. The first pick of a round can repeat the last pick of
            // the previous one: total 2 can give 1, then 2, then 2 again.
            rand = new Random().nextInt(total) + 1;
            prefEditor.putString(shred_pref_string, String.valueOf(rand)).commit();
        }
        return rand;
    }


    /**
     * Builds the opening announcement: one of five greetings, the current pace, the segment's time
     * left, then the cadence and incline reminders when their switches are on, and finally a
     * lead-in plus the next pace if a next segment exists. runSegment must not be null;
     * runSegmentNext may be. Nothing here is measured, and unlike getPreSegment the incline is
     * spoken whether or not it changes.
     */
    public ArrayList<Uri> getStartRun(RunSegment runSegment, RunSegment runSegmentNext) {
        ArrayList<Uri> voiceList = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        // Over consecutive calls, all five greetings are used once before a new round can repeat
        // one.
        int rand = getRandomFile("voiceStartRunRandom", 5);

        switch (rand) {
            case 1:
                voiceList.add(getDefaultStartRun(voiceTrainerChoice, 80));
                break;
            case 2:
                voiceList.add(getDefaultStartRun(voiceTrainerChoice, 81));
                break;
            case 3:
                voiceList.add(getDefaultStartRun(voiceTrainerChoice, 82));
                break;
            case 4:
                voiceList.add(getDefaultStartRun(voiceTrainerChoice, 83));
                break;
            case 5:
                voiceList.add(getDefaultStartRun(voiceTrainerChoice, 84));
                break;
        }

        // getPaceFile turns the segment's pace 1..6 into pace clip ids 0..5. Any other pace gives
        // -1, which puts a null entry in the list.
        voiceList.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegment.getPace()), true));

        addCurrentSegmentTime(voiceList, voiceTrainerChoice, runSegment);

        // Both reminder switches default to on when they have never been set.
        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {
            String cadence = Utils.getStrideUserPrefString(context, runSegment.getPace(), false, user);
            // The dot is escaped because split takes a regex. Trace: "12.5" splits into "12" and
            // "5", which yields the speed prompt (8), number id 22, the point (9) and number id
            // 40. A string without a point gives one part, so getNumberFile(1, 0) adds "0" after
            // the point.
            String[] cadence_numbers = cadence.split("\\.");

            // An empty string splits into one empty part, so the length guard passes and parseInt
            // throws. Any exception only prints a stack trace. Clips appended before the throw,
            // such as the speed prompt, stay in the list, and building continues with the incline
            // reminder.
            try {
                if (cadence_numbers.length > 0) {
                    voiceList.add(getDefaultAdjust(voiceTrainerChoice, 8));
                    voiceList.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, Integer.parseInt(cadence_numbers[0]))));
                    voiceList.add(getDefaultNumber(voiceTrainerChoice, 9));
                    if (cadence_numbers.length == 2) {
                        voiceList.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, Integer.parseInt(cadence_numbers[1]))));
                    } else {
                        voiceList.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, 0)));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The incline goes through getNumberFile(1, ...), so only inclines 0 to 20 have a file;
        // any other value adds a null entry.
        if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
            voiceList.add(getDefaultAdjust(voiceTrainerChoice, 7));
            voiceList.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, runSegment.getIncline())));
        }

        // The next-segment part is optional. Its pace uses less_more false, which limits the
        // variants as described in getDefaultPace.
        if (runSegmentNext != null) {
            rand = getRandomFile("voiceNextRandom", 3);

            switch (rand) {
                case 1:
                    voiceList.add(getDefaultNext(voiceTrainerChoice, 87));
                    break;
                case 2:
                    voiceList.add(getDefaultNext(voiceTrainerChoice, 88));
                    break;
                case 3:
                    voiceList.add(getDefaultNext(voiceTrainerChoice, 89));
                    break;
            }

            voiceList.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentNext.getPace()), false));
        }
        return voiceList;
    }


    /**
     * Builds the announcement played ahead of a segment and starts measuring its lead-in. Every
     * clip up to and including the countdown also goes into listOffset and is counted in
     * offsetTotal. The list is returned at once, and the measured length arrives later through
     * onOffsetReady. The clips after the countdown (repeated pace, time left, next lead-in and
     * incline prompt) are not measured.
     */
    public ArrayList<Uri> getPreSegment(RunSegment runSegmentCurrent, RunSegment runSegmentNext) {
        // Counters are reset per call, before this call starts any measuring thread.
        offset = 0;
        offsetTotal = 0;
        offsetCounted = 0;
        ArrayList<Uri> listOffset = new ArrayList<>();
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        // Only 80 or 81 here, under its own key "voiceRunSegmentRandom". With total 2 the two
        // greetings alternate within each round.
        int rand = getRandomFile("voiceRunSegmentRandom", 2);

        switch (rand) {
            case 1:
                list.add(getDefaultStartRun(voiceTrainerChoice, 80));
                offsetTotal++;
                // Each clip appended to list is also added to listOffset and counted in
                // offsetTotal, every time. That keeps offsetTotal equal to listOffset.size(),
                // which countClip relies on.
                listOffset.add(list.get(list.size() - 1));
                break;
            case 2:
                list.add(getDefaultStartRun(voiceTrainerChoice, 81));
                offsetTotal++;
                listOffset.add(list.get(list.size() - 1));
                break;
        }

        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {
            String cadence = Utils.getStrideUserPrefString(context, runSegmentCurrent.getPace(), false, user);
            String[] cadence_numbers = cadence.split("\\.");

            // If parsing throws after the speed prompt was appended, that prompt was already
            // counted too, so offsetTotal still matches listOffset and the listener still fires.
            try {
                if (cadence_numbers.length > 0) {
                    list.add(getDefaultAdjust(voiceTrainerChoice, 8));
                    offsetTotal++;
                    listOffset.add(list.get(list.size() - 1));
                    list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, Integer.parseInt(cadence_numbers[0]))));
                    offsetTotal++;
                    listOffset.add(list.get(list.size() - 1));
                    list.add(getDefaultNumber(voiceTrainerChoice, 9));
                    offsetTotal++;
                    listOffset.add(list.get(list.size() - 1));
                    if (cadence_numbers.length == 2) {
                        list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, Integer.parseInt(cadence_numbers[1]))));
                        offsetTotal++;
                        listOffset.add(list.get(list.size() - 1));
                    } else {
                        list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, 0)));
                        offsetTotal++;
                        listOffset.add(list.get(list.size() - 1));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With both segments present, the incline reminder is given only when the incline changes;
        // with no next segment it is given whenever the switch is on. The spoken value is always
        // the current segment's incline. runSegmentCurrent is dereferenced unconditionally below,
        // so it must not be null.
        if (runSegmentCurrent != null && runSegmentNext != null) {
            if (runSegmentCurrent.getIncline() != runSegmentNext.getIncline()) {
                if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                    list.add(getDefaultAdjust(voiceTrainerChoice, 7));
                    offsetTotal++;
                    listOffset.add(list.get(list.size() - 1));
                    list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, runSegmentCurrent.getIncline())));
                    offsetTotal++;
                    listOffset.add(list.get(list.size() - 1));
                }
            }
        } else {
            if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                list.add(getDefaultAdjust(voiceTrainerChoice, 7));
                offsetTotal++;
                listOffset.add(list.get(list.size() - 1));
                list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, runSegmentCurrent.getIncline())));
                offsetTotal++;
                listOffset.add(list.get(list.size() - 1));
            }
        }

        // The last two counted clips: the current pace, then the countdown (id 6). Together with
        // the greeting they make the minimum offsetTotal of 3.
        list.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentCurrent.getPace()), true));
        offsetTotal++;
        listOffset.add(list.get(list.size() - 1));

        list.add(getDefaultPace(voiceTrainerChoice, 6, true));
        offsetTotal++;
        listOffset.add(list.get(list.size() - 1));

        // The current pace again, after the countdown and outside listOffset, so its length is not
        // part of the reported offset.
        list.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentCurrent.getPace()), true));

        addCurrentSegmentTime(list, voiceTrainerChoice, runSegmentCurrent);



        // When the next segment keeps the same pace, the incline direction adds a prompt: rising
        // gives 99, falling gives 100, and equal gives none. A change of pace never adds one.
        if (runSegmentNext != null) {
            rand = getRandomFile("voiceNextRandom", 3);

            switch (rand) {
                case 1:
                    list.add(getDefaultNext(voiceTrainerChoice, 87));
                    break;
                case 2:
                    list.add(getDefaultNext(voiceTrainerChoice, 88));
                    break;
                case 3:
                    list.add(getDefaultNext(voiceTrainerChoice, 89));
                    break;
            }

            list.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentNext.getPace()), false));
            if (runSegmentCurrent.getPace() == runSegmentNext.getPace() && runSegmentCurrent.getIncline() < runSegmentNext.getIncline()) {
                list.add(getDefaultEncourage(voiceTrainerChoice, 99));
            } else if (runSegmentCurrent.getPace() == runSegmentNext.getPace() && runSegmentCurrent.getIncline() > runSegmentNext.getIncline()) {
                list.add(getDefaultEncourage(voiceTrainerChoice, 100));
            }
        }

        // Measuring starts only after offsetTotal is final. countClip fires when offsetCounted
        // reaches offsetTotal, so threads started while the total was still growing could match a
        // partial total and fire early, then again later. Example: durations 1200, 900 and 1500 ms
        // give onOffsetReady(3600 + 3 * 350) = onOffsetReady(4650).
        for (Uri uri: listOffset) {
            addToOffset(uri);
        }

        return list;
    }



    /**
     * Appends the time-left phrase: always lead-in clip 93, then a form chosen from the two values
     * Utils.getTimeLeft returns for the segment time times 1000. (0, 30) adds clip 101 alone; (1,
     * 0) adds the number and 94; (1, 30) adds the number and 96; (n > 1, 0) adds the number and
     * 95; (n > 1, 30) adds the number and 97. Any other pair adds nothing after 93.
     */
    private void addCurrentSegmentTime(ArrayList<Uri> list, String voiceTrainerChoice, RunSegment runSegmentCurrent) {
        list.add(getDefaultTimeLeft(voiceTrainerChoice, 93));

        int[] segmentTime = Utils.getTimeLeft(runSegmentCurrent.getTime() * 1000);
        Log.d(TAG, "getPreSegment: segmentTime: " + segmentTime[0] + " ," + segmentTime[1]);

        if (segmentTime[0] == 0 && segmentTime[1] == 30) {
            list.add(getDefaultTimeLeft(voiceTrainerChoice, 101));
        } else if (segmentTime[0] == 1 && segmentTime[1] == 0) {
            list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, segmentTime[0])));
            list.add(getDefaultTimeLeft(voiceTrainerChoice, 94));
        } else if (segmentTime[0] == 1 && segmentTime[1] == 30) {
            list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, segmentTime[0])));
            list.add(getDefaultTimeLeft(voiceTrainerChoice, 96));
        } else if (segmentTime[0] > 1 && segmentTime[1] == 0) {
            list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, segmentTime[0])));
            list.add(getDefaultTimeLeft(voiceTrainerChoice, 95));
        } else if (segmentTime[0] > 1 && segmentTime[1] == 30) {
            list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, segmentTime[0])));
            list.add(getDefaultTimeLeft(voiceTrainerChoice, 97));
        }
    }


    /**
     * Builds the announcement used after a segment starts, in this order: current pace, time left,
     * cadence, incline, then the optional next lead-in, next pace and incline prompt. Unlike
     * getPreSegment it has no greeting or countdown and leaves the offset counters untouched, so
     * it never triggers onOffsetReady.
     */
    public ArrayList<Uri> getPostSegment(RunSegment runSegmentCurrent, RunSegment runSegmentNext) {
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        // runSegmentCurrent is dereferenced here, before any null test, so it must not be null.
        list.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentCurrent.getPace()), true));

        addCurrentSegmentTime(list, voiceTrainerChoice, runSegmentCurrent);

        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {
            String cadence = Utils.getStrideUserPrefString(context, runSegmentCurrent.getPace(), false, user);
            String[] cadence_numbers = cadence.split("\\.");

            try {
                if (cadence_numbers.length > 0) {
                    list.add(getDefaultAdjust(voiceTrainerChoice, 8));
                    list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(0, Integer.parseInt(cadence_numbers[0]))));
                    list.add(getDefaultNumber(voiceTrainerChoice, 9));
                    if (cadence_numbers.length == 2) {
                        list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, Integer.parseInt(cadence_numbers[1]))));
                    } else {
                        list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, 0)));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same rule as getPreSegment: with a next segment, remind only when the incline changes;
        // otherwise remind whenever the switch is on. The spoken value is the current segment's
        // incline.
        if (runSegmentCurrent != null && runSegmentNext != null) {
            if (runSegmentCurrent.getIncline() != runSegmentNext.getIncline()) {
                if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                    list.add(getDefaultAdjust(voiceTrainerChoice, 7));
                    list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, runSegmentCurrent.getIncline())));
                }
            }
        } else {
            if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                list.add(getDefaultAdjust(voiceTrainerChoice, 7));
                list.add(getDefaultNumber(voiceTrainerChoice, getNumberFile(1, runSegmentCurrent.getIncline())));
            }
        }

        if (runSegmentNext != null) {
            int rand = getRandomFile("voiceNextRandom", 3);
            switch (rand) {
                case 1:
                    list.add(getDefaultNext(voiceTrainerChoice, 87));
                    break;
                case 2:
                    list.add(getDefaultNext(voiceTrainerChoice, 88));
                    break;
                case 3:
                    list.add(getDefaultNext(voiceTrainerChoice, 89));
                    break;
            }

            list.add(getDefaultPace(voiceTrainerChoice, getPaceFile(runSegmentNext.getPace()), false));
            if (runSegmentCurrent.getPace() == runSegmentNext.getPace() && runSegmentCurrent.getIncline() < runSegmentNext.getIncline()) {
                list.add(getDefaultEncourage(voiceTrainerChoice, 99));
            } else if (runSegmentCurrent.getPace() == runSegmentNext.getPace() && runSegmentCurrent.getIncline() > runSegmentNext.getIncline()) {
                list.add(getDefaultEncourage(voiceTrainerChoice, 100));
            }
        }
        return list;
    }




    /**
     * Two clips. The first is one closing phrase from ids 71 to 78, with no repeat until all eight
     * have been used; the second is clip 79 every time.
     */
    public ArrayList<Uri> getEndRun() {
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        int rand = getRandomFile("voiceEndRunRandom", 8);

        switch (rand) {
            case 1:
                list.add(getDefaultEndRun(voiceTrainerChoice, 71));
                break;
            case 2:
                list.add(getDefaultEndRun(voiceTrainerChoice, 72));
                break;
            case 3:
                list.add(getDefaultEndRun(voiceTrainerChoice, 73));
                break;
            case 4:
                list.add(getDefaultEndRun(voiceTrainerChoice, 74));
                break;
            case 5:
                list.add(getDefaultEndRun(voiceTrainerChoice, 75));
                break;
            case 6:
                list.add(getDefaultEndRun(voiceTrainerChoice, 76));
                break;
            case 7:
                list.add(getDefaultEndRun(voiceTrainerChoice, 77));
                break;
            case 8:
                list.add(getDefaultEndRun(voiceTrainerChoice, 78));
                break;
        }
        list.add(getDefaultEndRun(voiceTrainerChoice, 79));

        return list;
    }


    /**
     * Picks one encouragement by the current segment's pace. Pace 1 or 5 gives 68 or 69; pace 6 on
     * the last segment gives 64 or 65; pace 4 gives 63 or 70. Anything else draws from 59 to 63,
     * 66 and 67. Each pool keeps its own history key, so 63 can come up twice in a row when the
     * fast and general pools both pick it.
     */
    public ArrayList<Uri> getEncouragement(RunSegment runSegmentCurrent, RunSegment runSegmentNext) {
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        if (runSegmentCurrent.getPace() == 1 || runSegmentCurrent.getPace() == 5) {
            int rand = getRandomFile("voiceEncouragementSlowRandom", 2);
            switch (rand) {
                case 1:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 68));
                    break;
                case 2:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 69));
                    break;
            }
        }else if (runSegmentCurrent.getPace() == 6 && runSegmentNext == null) {
            int rand = getRandomFile("voiceEncouragementLastRandom", 2);
            switch (rand) {
                case 1:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 64));
                    break;
                case 2:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 65));
                    break;
            }
        }else if (runSegmentCurrent.getPace() == 4) {
            int rand = getRandomFile("voiceEncouragementFastRandom", 2);
            switch (rand) {
                case 1:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 63));
                    break;
                case 2:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 70));
                    break;
            }
        } else {
            int rand = getRandomFile("voiceEncouragementRandom", 7);
            switch (rand) {
                case 1:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 59));
                    break;
                case 2:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 60));
                    break;
                case 3:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 61));
                    break;
                case 4:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 62));
                    break;
                case 5:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 63));
                    break;
                case 6:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 66));
                    break;
                case 7:
                    list.add(getDefaultEncourage(voiceTrainerChoice, 67));
                    break;
            }
        }
        return list;
    }

    /**
     * One clip from ids 90 to 92 under the "voiceHalfWayRandom" history, so consecutive calls
     * cover all three before a new round starts.
     */
    public ArrayList<Uri> getHalfWayDoneRun() {
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        int rand = getRandomFile("voiceHalfWayRandom", 3);

        switch (rand) {
            case 1:
                list.add(getDefaultHalfWay(voiceTrainerChoice, 90));
                break;
            case 2:
                list.add(getDefaultHalfWay(voiceTrainerChoice, 91));
                break;
            case 3:
                list.add(getDefaultHalfWay(voiceTrainerChoice, 92));
                break;
        }
        return list;
    }

    /**
     * Maps 30, 60 and 120 to the rotating clips 56, 57 and 58. Any other value returns an empty
     * list, not a null entry.
     */
    public ArrayList<Uri> getTimeLeft(int timeLeftId) {
        ArrayList<Uri> list = new ArrayList<>();

        String voiceTrainerChoice = sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        switch (timeLeftId) {
            case 30:
                list.add(getDefaultTimeLeft(voiceTrainerChoice, 56));
                break;
            case 60:
                list.add(getDefaultTimeLeft(voiceTrainerChoice, 57));
                break;
            case 120:
                list.add(getDefaultTimeLeft(voiceTrainerChoice, 58));
                break;
        }
        return list;
    }


    /**
     * The synchronized modifier covers only starting the thread. The prepared callback updates
     * offset and offsetCounted through countClip, under the same lock.
     */
    private synchronized void addToOffset(final Uri fileId) {
        sharedPrefs.getString("trainerVoiceAdditionalSelection", "");

        // One thread per clip, so clips are measured concurrently and may finish in any order; the
        // sum does not depend on order because countClip only adds. Nothing waits for the thread,
        // and addToOffset returns at once.
        new Thread() {
            public void run() {
                try {
                    // MediaPlayer.create returns null when the file cannot be opened or prepared.
                    // The call on it then throws and the catch below counts the clip without
                    // adding a duration.
                    MediaPlayer player = MediaPlayer.create(context, fileId);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            // getDuration is in milliseconds. The player is only used for
                            // measuring, so it is reset and released before the duration is
                            // counted.
                            int duration = mp.getDuration();

                            mp.reset();
                            mp.release();
                            countClip(duration);
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    // Counting a failure keeps offsetCounted able to reach offsetTotal; without
                    // it, a single unreadable file would stop onOffsetReady from ever firing.
                    countClip(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    countClip(0);
                }
            }
        }.start();
    }

    /**
     * Adds one clip's duration (0 for a clip that could not be opened). onOffsetReady fires at most
     * once per getPreSegment, when the last clip is counted, not from getPreSegment itself.
     * offsetTotal is at least 3 here (intro clip, current pace, countdown), so the check cannot
     * match before any clip is measured.
     */
    private synchronized void countClip(int duration) {
        offset = offset + duration;
        offsetCounted++;
        // The test is equality, so the listener fires once, when the count reaches the total.
        if (offsetCounted == offsetTotal) {
            // getOffset adds 350 ms per counted clip. For example, 9 clips summing to 7000 ms
            // report 7000 + 9 * 350 = 10150.
            listener.onOffsetReady(getOffset(offsetTotal));
        }
    }

    /**
     * size is offsetTotal, so the padding covers every queued clip, including ones that failed and
     * added 0 ms.
     */
    private synchronized int getOffset(int size) {
        return offset + (size*350); // + 350 ms per file
    }


    /**
     * Converts a number into a getDefaultNumber id. pos 0 covers 1 to 25 as id = number + 10; pos
     * 1 covers 0 as id 10 and 1 to 20 as id = number + 35. Any other pos or number, such as 0 with
     * pos 0 or 21 with pos 1, returns -1, which getDefaultNumber turns into null. The builders use
     * pos 0 for a whole part or a count, and pos 1 for a fraction or an incline.
     */
    public int getNumberFile(int pos, int number) {
        int numberFile = -1;
        if (pos == 0) {
            switch (number) {
                case 1:
                    numberFile = 11;
                    break;
                case 2:
                    numberFile = 12;
                    break;
                case 3:
                    numberFile = 13;
                    break;
                case 4:
                    numberFile = 14;
                    break;
                case 5:
                    numberFile = 15;
                    break;
                case 6:
                    numberFile = 16;
                    break;
                case 7:
                    numberFile = 17;
                    break;
                case 8:
                    numberFile = 18;
                    break;
                case 9:
                    numberFile = 19;
                    break;
                case 10:
                    numberFile = 20;
                    break;
                case 11:
                    numberFile = 21;
                    break;
                case 12:
                    numberFile = 22;
                    break;
                case 13:
                    numberFile = 23;
                    break;
                case 14:
                    numberFile = 24;
                    break;
                case 15:
                    numberFile = 25;
                    break;
                case 16:
                    numberFile = 26;
                    break;
                case 17:
                    numberFile = 27;
                    break;
                case 18:
                    numberFile = 28;
                    break;
                case 19:
                    numberFile = 29;
                    break;
                case 20:
                    numberFile = 30;
                    break;
                case 21:
                    numberFile = 31;
                    break;
                case 22:
                    numberFile = 32;
                    break;
                case 23:
                    numberFile = 33;
                    break;
                case 24:
                    numberFile = 34;
                    break;
                case 25:
                    numberFile = 35;
                    break;
            }
        } else if (pos == 1) {
            switch (number) {
                case 0:
                    numberFile = 10;
                    break;
                case 1:
                    numberFile = 36;
                    break;
                case 2:
                    numberFile = 37;
                    break;
                case 3:
                    numberFile = 38;
                    break;
                case 4:
                    numberFile = 39;
                    break;
                case 5:
                    numberFile = 40;
                    break;
                case 6:
                    numberFile = 41;
                    break;
                case 7:
                    numberFile = 42;
                    break;
                case 8:
                    numberFile = 43;
                    break;
                case 9:
                    numberFile = 44;
                    break;
                case 10:
                    numberFile = 45;
                    break;
                case 11:
                    numberFile = 46;
                    break;
                case 12:
                    numberFile = 47;
                    break;
                case 13:
                    numberFile = 48;
                    break;
                case 14:
                    numberFile = 49;
                    break;
                case 15:
                    numberFile = 50;
                    break;
                case 16:
                    numberFile = 51;
                    break;
                case 17:
                    numberFile = 52;
                    break;
                case 18:
                    numberFile = 53;
                    break;
                case 19:
                    numberFile = 54;
                    break;
                case 20:
                    numberFile = 55;
                    break;
            }
        }
        return numberFile;
    }


    /**
     * Pace 1 to 6 maps to pace clip id pace - 1, so pace 4 gives id 3. Any other pace gives -1,
     * for which getDefaultPace returns null. It never yields 6, the countdown id.
     */
    public int getPaceFile(int pace) {
        int paceFile = -1;
        switch (pace) {
            case 1:
                paceFile = 0;
                break;
            case 2:
                paceFile = 1;
                break;
            case 3:
                paceFile = 2;
                break;
            case 4:
                paceFile = 3;
                break;
            case 5:
                paceFile = 4;
                break;
            case 6:
                paceFile = 5;
                break;
        }
        return paceFile;
    }

}
