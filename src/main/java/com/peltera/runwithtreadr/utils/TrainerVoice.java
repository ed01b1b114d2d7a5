/*
 * Builds ordered lists of raw audio resource ids for a running trainer's spoken cues, and sends
 * those lists and the playback commands to WorkoutService as foreground-service intents. Builders
 * such as getStartRun, getPreSegment and getPostSegment read the chosen voice (0 or 1) from shared
 * preferences and pick a phrase with getRandomFile. Each phrase becomes a clip through one of the
 * getDefault lookups, whose variant 1 to 3 rotates through getRandom. Numbers are spoken by
 * chaining getNumberFile into getDefaultNumber, and segment pace ids pass through getPaceFile
 * before getDefaultPace. getPreSegment also measures the lengths of its leading clips on
 * background threads and reports their sum, plus 350 ms per clip, to the OnTrainerVoiceListener.
 * All rotation state is committed to the "TreadR_Prefs" preferences, so it carries over between
 * instances and between runs.
 */
package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.services.WorkoutService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Instances hold no voice choice of their own: every builder reads trainerVoiceSelection again on
 * each call, so changing that preference affects the next list that is built.
 */
public class TrainerVoice {

    private final String TAG = "TrainerVoice";
    /**
     * Receives only the offset computed for getPreSegment; it is called from countClip, which runs
     * on a measuring thread or a player callback rather than on the caller of getPreSegment.
     */
    private OnTrainerVoiceListener listener;
    /**
     * Used both to send every intent to WorkoutService and as the resource source for
     * MediaPlayer.create in the measuring threads, so it must stay usable for as long as those
     * threads run.
     */
    private Context context;
    /**
     * Static, so each constructor call replaces the reference that every TrainerVoice object
     * reads; all instances open the same "TreadR_Prefs" file, so the rotation counters and
     * no-repeat rounds are shared by all of them.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * One editor is reused for every write in this class; each put is followed by commit(), which
     * writes synchronously and returns only after the value is stored.
     */
    private static SharedPreferences.Editor prefEditor;
    /**
     * Passed only to Utils.getStrideUserPrefString, which turns a segment's pace into the text
     * that the pace reminder speaks.
     */
    private User user;
    /**
     * Number of clips queued for measuring by the current getPreSegment call; it reaches its final
     * value before any measuring thread starts, and countClip compares offsetCounted against it.
     */
    private int offsetTotal = 0;
    /**
     * Number of clips whose duration has been added so far, including clips counted as 0 because
     * they could not be opened; reaching offsetTotal fires the listener.
     */
    private int offsetCounted = 0;
    /**
     * Running sum, in milliseconds, of the durations reported by MediaPlayer.getDuration for the
     * measured clips; getPreSegment resets it to 0 at the start of each call.
     */
    private int offset;

    /**
     * Must run before any other method, because every builder and lookup reads the static
     * sharedPrefs it sets. With startService false no intent is sent here, and the first command
     * such as playTrainer reaches WorkoutService through startForegroundService instead.
     */
    public TrainerVoice(Context context, OnTrainerVoiceListener listener, User user, boolean startService) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs",
                Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        this.listener = listener;
        this.user = user;
        if (startService) {
            startVoiceService();
        }
    }

    /**
     * Sends the start action with extraAdditionalVoice set to false; every command in this class
     * uses startForegroundService, so any of them can bring WorkoutService up if it is not already
     * running.
     */
    private void startVoiceService() {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionStartService");
        startIntent.putExtra("extraAdditionalVoice", false);
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * Returns a stored counter and then advances it, so successive calls for the same gender and
     * id give 1, 2, 3, 1, 2, 3, and so on. The key joins both values, so gender 1 with id 59 uses
     * "voice_random_1_59". The ids used by the lookups below never overlap: pace 0..6, adjust
     * 7..8, time left 56..58, 93..97 and 101, encouragement 59..70 and 98..100, end 71..79, start
     * 80..84, sample 85..86, next 87..89, half way 90..92. Each phrase of each voice therefore
     * rotates on its own counter.
     */
    private int getRandom(int gender, int actionId) {
        int random = sharedPrefs.getInt("voice_random_"
                + gender + "_" + actionId, 1);

        // The counter wraps from 3 back to 1. Its default is 1, and this method is the only writer
        // shown, so the stored value stays within 1..3.
        if (random == 3) {
            prefEditor.putInt("voice_random_"
                    + gender + "_" + actionId, 1).commit();
        } else {
            prefEditor.putInt("voice_random_"
                    + gender + "_" + actionId, random + 1).commit();
        }
        // The value read before the update is returned, so the first call for a key that was never
        // stored returns 1 and leaves 2 behind.
        return random;
    }

    /**
     * Maps a pace index 0..6 and a voice 0 or 1 to one of three clip variants, chosen by
     * getRandom(gender, pace). Any other gender or pace leaves 0 as the result. getRandom runs
     * before the switch, so the counter advances even when nothing matches.
     */
    public int getDefaultPace(int gender, int pace, boolean rush) {
        int random = getRandom(gender, pace);

        int fileId = 0;

        switch (gender) {
            case 0:
                switch (pace) {
                    case 0:
                        fileId = (random == 1) ? R.raw.male_warm_up_1 :
                                (random == 2) ? R.raw.male_warm_up_2 : R.raw.male_warm_up_3;
                        break;
                    case 1:
                        fileId = (random == 1) ? R.raw.male_nice_and_steady_1 :
                                (random == 2) ? R.raw.male_nice_and_steady_2 : R.raw.male_nice_and_steady_3;
                        break;
                    // For the male voice, pace 2 with rush false always gives variant 1, whatever
                    // the counter says, while the counter keeps advancing. For example, a counter
                    // of 2 with rush false still yields male_pick_it_up_1, and the next call
                    // starts from 3.
                    case 2:
                        switch (random) {
                            case 1:
                                fileId = R.raw.male_pick_it_up_1;
                                break;
                            case 2:
                                fileId = (rush) ? R.raw.male_pick_it_up_2 : R.raw.male_pick_it_up_1;
                                break;
                            case 3:
                            default:
                                fileId = (rush) ? R.raw.male_pick_it_up_3 : R.raw.male_pick_it_up_1;
                                break;
                        }
                        break;
                    // Male paces 3, 4 and 5 behave differently from pace 2: variant 3 is used even
                    // when rush is false, so only variant 2 falls back to variant 1.
                    case 3:
                        switch (random) {
                            case 1:
                                fileId = R.raw.male_to_the_max_1;
                                break;
                            case 2:
                                fileId = (rush) ? R.raw.male_to_the_max_2 : R.raw.male_to_the_max_1;
                                break;
                            case 3:
                            default:
                                fileId = R.raw.male_to_the_max_3;
                                break;
                        }
                        break;
                    case 4:
                        switch (random) {
                            case 1:
                                fileId = R.raw.male_walk_it_out_1;
                                break;
                            case 2:
                                fileId = (rush) ? R.raw.male_walk_it_out_2 : R.raw.male_walk_it_out_1;
                                break;
                            case 3:
                            default:
                                fileId = R.raw.male_walk_it_out_3;
                                break;
                        }
                        break;
                    case 5:
                        switch (random) {
                            case 1:
                                fileId = R.raw.male_cool_down_1;
                                break;
                            case 2:
                                fileId = (rush) ? R.raw.male_cool_down_2 : R.raw.male_cool_down_1;
                                break;
                            case 3:
                            default:
                                fileId = R.raw.male_cool_down_3;
                                break;
                        }
                        break;
                    // Index 6 never comes out of getPaceFile, which stops at 5; getPreSegment
                    // passes 6 directly to reach these clips.
                    case 6:
                        fileId = (random == 1) ? R.raw.male_5_4_3_2_1_1 :
                                (random == 2) ? R.raw.male_5_4_3_2_1_2 : R.raw.male_5_4_3_2_1_3;
                        break;
                }
                break;
            // The female voice ignores rush and uses all three variants for every pace index.
            case 1:
                switch (pace) {
                    case 0:
                        fileId = (random == 1) ? R.raw.female_warm_up_1 :
                                (random == 2) ? R.raw.female_warm_up_2 : R.raw.female_warm_up_3;
                        break;
                    case 1:
                        fileId = (random == 1) ? R.raw.female_nice_and_steady_1 :
                                (random == 2) ? R.raw.female_nice_and_steady_2 : R.raw.female_nice_and_steady_3;
                        break;
                    case 2:
                        fileId = (random == 1) ? R.raw.female_pick_it_up_1 :
                                (random == 2) ? R.raw.female_pick_it_up_2 : R.raw.female_pick_it_up_3;
                        break;
                    case 3:
                        fileId = (random == 1) ? R.raw.female_to_the_max_1 :
                                (random == 2) ? R.raw.female_to_the_max_2 : R.raw.female_to_the_max_3;
                        break;
                    case 4:
                        fileId = (random == 1) ? R.raw.female_walk_it_out_1 :
                                (random == 2) ? R.raw.female_walk_it_out_2 : R.raw.female_walk_it_out_3;
                        break;
                    case 5:
                        fileId = (random == 1) ? R.raw.female_cool_down_1 :
                                (random == 2) ? R.raw.female_cool_down_2 : R.raw.female_cool_down_3;
                        break;
                    case 6:
                        fileId = (random == 1) ? R.raw.female_5_4_3_2_1_1 :
                                (random == 2) ? R.raw.female_5_4_3_2_1_2 : R.raw.female_5_4_3_2_1_3;
                        break;
                }
                break;
        }
        return fileId;
    }

    /**
     * Only actions 7 and 8 resolve to a clip. The builders place 8 before a spoken pace and 7
     * before a spoken incline. Any other action returns 0 after its counter has been advanced.
     */
    public int getDefaultAdjust(int gender, int action) {
        int random = getRandom(gender, action);

        int fileId = 0;

        switch (gender) {
            case 0:
                switch (action) {
                    case 7:
                        fileId = (random == 1) ? R.raw.male_adjust_incline_1 :
                                (random == 2) ? R.raw.male_adjust_incline_2 : R.raw.male_adjust_incline_3;
                        break;
                    case 8:
                        fileId = (random == 1) ? R.raw.male_adjust_speed_1 :
                                (random == 2) ? R.raw.male_adjust_speed_2 : R.raw.male_adjust_speed_3;
                        break;
                }
                break;
            case 1:
                switch (action) {
                    case 7:
                        fileId = (random == 1) ? R.raw.female_adjust_incline_1 :
                                (random == 2) ? R.raw.female_adjust_incline_2 : R.raw.female_adjust_incline_3;
                        break;
                    case 8:
                        fileId = (random == 1) ? R.raw.female_adjust_speed_1 :
                                (random == 2) ? R.raw.female_adjust_speed_2 : R.raw.female_adjust_speed_3;
                        break;
                }
                break;
        }
        return fileId;
    }

    /**
     * Positions 87 to 89 are the three "next" phrases; the segment builders pick one through the
     * shared voiceNextRandom round and follow it with the next segment's pace clip.
     */
    public int getDefaultNext(int gender, int position) {
        int random = getRandom(gender, position);

        int fileId = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 87:
                        fileId = (random == 1) ? R.raw.male_next_coming_up_1 :
                                (random == 2) ? R.raw.male_next_coming_up_2 : R.raw.male_next_coming_up_3;
                        break;
                    case 88:
                        fileId = (random == 1) ? R.raw.male_next_up_next_1 :
                                (random == 2) ? R.raw.male_next_up_next_2 : R.raw.male_next_up_next_3;
                        break;
                    case 89:
                        fileId = (random == 1) ? R.raw.male_next_next_segment_1 :
                                (random == 2) ? R.raw.male_next_next_segment_2 : R.raw.male_next_next_segment_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 87:
                        fileId = (random == 1) ? R.raw.female_next_coming_up_1 :
                                (random == 2) ? R.raw.female_next_coming_up_2 : R.raw.female_next_coming_up_3;
                        break;
                    case 88:
                        fileId = (random == 1) ? R.raw.female_next_up_next_1 :
                                (random == 2) ? R.raw.female_next_up_next_2 : R.raw.female_next_up_next_3;
                        break;
                    case 89:
                        fileId = (random == 1) ? R.raw.female_next_next_segment_1 :
                                (random == 2) ? R.raw.female_next_next_segment_2 : R.raw.female_next_next_segment_3;
                        break;
                }
                break;
        }
        return fileId;
    }

    /**
     * Positions 90 to 92 are the three half-way phrases, reached only through getHalfWayDoneRun in
     * this class.
     */
    public int getDefaultHalfWay(int gender, int position) {
        int random = getRandom(gender, position);

        int fileId = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 90:
                        fileId = (random == 1) ? R.raw.male_half_way_half_way_done_run_1 :
                                (random == 2) ? R.raw.male_half_way_half_way_done_run_2 : R.raw.male_half_way_half_way_done_run_3;
                        break;
                    case 91:
                        fileId = (random == 1) ? R.raw.male_half_way_run_is_half_done_1 :
                                (random == 2) ? R.raw.male_half_way_run_is_half_done_2 : R.raw.male_half_way_run_is_half_done_3;
                        break;
                    case 92:
                        fileId = (random == 1) ? R.raw.male_half_way_made_it_half_way_1 :
                                (random == 2) ? R.raw.male_half_way_made_it_half_way_2 : R.raw.male_half_way_made_it_half_way_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 90:
                        fileId = (random == 1) ? R.raw.female_half_way_half_way_done_run_1 :
                                (random == 2) ? R.raw.female_half_way_half_way_done_run_2 : R.raw.female_half_way_half_way_done_run_3;
                        break;
                    case 91:
                        fileId = (random == 1) ? R.raw.female_half_way_run_is_half_done_1 :
                                (random == 2) ? R.raw.female_half_way_run_is_half_done_2 : R.raw.female_half_way_run_is_half_done_3;
                        break;
                    case 92:
                        fileId = (random == 1) ? R.raw.female_half_way_made_it_half_way_1 :
                                (random == 2) ? R.raw.female_half_way_made_it_half_way_2 : R.raw.female_half_way_made_it_half_way_3;
                        break;
                }
                break;
        }
        return fileId;
    }

    /**
     * Positions 56..58 and 97 rotate through three variants. Positions 93, 94, 95, 96 and 101
     * always return variant 1, although getRandom still advances their counters on every call.
     */
    public int getDefaultTimeLeft(int gender, int position) {
        int random = getRandom(gender, position);

        int fileId = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 56:
                        fileId = (random == 1) ? R.raw.male_time_left_30_1 :
                                (random == 2) ? R.raw.male_time_left_30_2 : R.raw.male_time_left_30_3;
                        break;
                    case 57:
                        fileId = (random == 1) ? R.raw.male_time_left_1_1 :
                                (random == 2) ? R.raw.male_time_left_1_2 : R.raw.male_time_left_1_3;
                        break;
                    case 58:
                        fileId = (random == 1) ? R.raw.male_time_left_2_1 :
                                (random == 2) ? R.raw.male_time_left_2_2 : R.raw.male_time_left_2_3;
                        break;
                    // Positions 93 to 101 are fragments that addCurrentSegmentTime places around a
                    // spoken number, while 56..58 are complete phrases that getTimeLeft uses on
                    // their own.
                    case 93:
                        fileId = R.raw.male_time_left_for_1;
                        break;
                    case 94:
                        fileId = R.raw.male_time_left_minute_1;
                        break;
                    case 95:
                        fileId = R.raw.male_time_left_minutes_1;
                        break;
                    case 96:
                        fileId = R.raw.male_time_left_minute_30_seconds_1;
                        break;
                    case 97:
                        fileId = (random == 1) ? R.raw.male_time_left_minutes_30_seconds_1 :
                                (random == 2) ? R.raw.male_time_left_minutes_30_seconds_2 : R.raw.male_time_left_minutes_30_seconds_3;
                        break;
                    case 101:
                        fileId = R.raw.male_time_left_30_seconds_1;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 56:
                        fileId = (random == 1) ? R.raw.female_time_left_30_1 :
                                (random == 2) ? R.raw.female_time_left_30_2 : R.raw.female_time_left_30_3;
                        break;
                    case 57:
                        fileId = (random == 1) ? R.raw.female_time_left_1_1 :
                                (random == 2) ? R.raw.female_time_left_1_2 : R.raw.female_time_left_1_3;
                        break;
                    case 58:
                        fileId = (random == 1) ? R.raw.female_time_left_2_1 :
                                (random == 2) ? R.raw.female_time_left_2_2 : R.raw.female_time_left_2_3;
                        break;
                    case 93:
                        fileId = R.raw.female_time_left_for_1;
                        break;
                    case 94:
                        fileId = R.raw.female_time_left_minute_1;
                        break;
                    case 95:
                        fileId = R.raw.female_time_left_minutes_1;
                        break;
                    case 96:
                        fileId = R.raw.female_time_left_minute_30_seconds_1;
                        break;
                    case 97:
                        fileId = (random == 1) ? R.raw.female_time_left_minutes_30_seconds_1 :
                                (random == 2) ? R.raw.female_time_left_minutes_30_seconds_2 : R.raw.female_time_left_minutes_30_seconds_3;
                        break;
                    case 101:
                        fileId = R.raw.female_time_left_30_seconds_1;
                        break;
                }
                break;
        }
        return fileId;
    }

    /**
     * Resolves encouragement positions 59..70 and 98..100. getEncouragement draws from 59..70, and
     * the segment builders add 99 or 100 when the pace stays the same but the incline changes.
     */
    public int getDefaultEncourage(int gender, int position) {
        int random = getRandom(gender, position);

        int id = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 59:
                        id = (random == 1) ? R.raw.male_encourage_keep_it_up_1 :
                                (random == 2) ? R.raw.male_encourage_keep_it_up_2 : R.raw.male_encourage_keep_it_up_3;
                        break;
                    case 60:
                        id = (random == 1) ? R.raw.male_encourage_u_can_do_it_1 :
                                (random == 2) ? R.raw.male_encourage_u_can_do_it_2 : R.raw.male_encourage_u_can_do_it_3;
                        break;
                    case 61:
                        id = (random == 1) ? R.raw.male_encourage_i_believe_1 :
                                (random == 2) ? R.raw.male_encourage_i_believe_2 : R.raw.male_encourage_i_believe_3;
                        break;
                    case 62:
                        id = (random == 1) ? R.raw.male_encourage_doing_great_1 :
                                (random == 2) ? R.raw.male_encourage_doing_great_2 : R.raw.male_encourage_doing_great_3;
                        break;
                    case 63:
                        id = (random == 1) ? R.raw.male_encourage_u_got_this_1 :
                                (random == 2) ? R.raw.male_encourage_u_got_this_2 : R.raw.male_encourage_u_got_this_3;
                        break;
                    case 64:
                        id = (random == 1) ? R.raw.male_encourage_almost_done_1 :
                                (random == 2) ? R.raw.male_encourage_almost_done_2 : R.raw.male_encourage_almost_done_3;
                        break;
                    case 65:
                        id = (random == 1) ? R.raw.male_encourage_final_push_1 :
                                (random == 2) ? R.raw.male_encourage_final_push_2 : R.raw.male_encourage_final_push_3;
                        break;
                    case 66:
                        id = (random == 1) ? R.raw.male_encourage_half_way_1 :
                                (random == 2) ? R.raw.male_encourage_half_way_2 : R.raw.male_encourage_half_way_3;
                        break;
                    case 67:
                        id = (random == 1) ? R.raw.male_encourage_looking_good_1 :
                                (random == 2) ? R.raw.male_encourage_looking_good_2 : R.raw.male_encourage_looking_good_3;
                        break;
                    case 68:
                        id = (random == 1) ? R.raw.male_encourage_stay_hydrated_1 :
                                (random == 2) ? R.raw.male_encourage_stay_hydrated_2 : R.raw.male_encourage_stay_hydrated_3;
                        break;
                    case 69:
                        id = (random == 1) ? R.raw.male_encourage_keep_breathing_1 :
                                (random == 2) ? R.raw.male_encourage_keep_breathing_2 : R.raw.male_encourage_keep_breathing_3;
                        break;
                    case 70:
                        id = (random == 1) ? R.raw.male_encourage_nice_sprint_1 :
                                (random == 2) ? R.raw.male_encourage_nice_sprint_2 : R.raw.male_encourage_nice_sprint_3;
                        break;
                    case 98:
                        id = (random == 1) ? R.raw.male_encourage_dont_forget_to_breathe_1 :
                                (random == 2) ? R.raw.male_encourage_dont_forget_to_breathe_2 :
                                        R.raw.male_encourage_dont_forget_to_breathe_3;
                        break;
                    case 99:
                        id = (random == 1) ? R.raw.male_encourage_ready_to_add_incline_1 :
                                (random == 2) ? R.raw.male_encourage_ready_to_add_incline_2 :
                                        R.raw.male_encourage_ready_to_add_incline_3;
                        break;
                    case 100:
                        id = (random == 1) ? R.raw.male_encourage_ready_to_remove_incline_1 :
                                (random == 2) ? R.raw.male_encourage_ready_to_remove_incline_2 :
                                        R.raw.male_encourage_ready_to_remove_incline_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 59:
                        id = (random == 1) ? R.raw.female_encourage_keep_it_up_1 :
                                (random == 2) ? R.raw.female_encourage_keep_it_up_2 : R.raw.female_encourage_keep_it_up_3;
                        break;
                    case 60:
                        id = (random == 1) ? R.raw.female_encourage_u_can_do_it_1 :
                                (random == 2) ? R.raw.female_encourage_u_can_do_it_2 : R.raw.female_encourage_u_can_do_it_3;
                        break;
                    case 61:
                        id = (random == 1) ? R.raw.female_encourage_i_believe_1 :
                                (random == 2) ? R.raw.female_encourage_i_believe_2 : R.raw.female_encourage_i_believe_3;
                        break;
                    case 62:
                        id = (random == 1) ? R.raw.female_encourage_doing_great_1 :
                                (random == 2) ? R.raw.female_encourage_doing_great_2 : R.raw.female_encourage_doing_great_3;
                        break;
                    case 63:
                        id = (random == 1) ? R.raw.female_encourage_u_got_this_1 :
                                (random == 2) ? R.raw.female_encourage_u_got_this_2 : R.raw.female_encourage_u_got_this_3;
                        break;
                    case 64:
                        id = (random == 1) ? R.raw.female_encourage_almost_done_1 :
                                (random == 2) ? R.raw.female_encourage_almost_done_2 : R.raw.female_encourage_almost_done_3;
                        break;
                    case 65:
                        id = (random == 1) ? R.raw.female_encourage_final_push_1 :
                                (random == 2) ? R.raw.female_encourage_final_push_2 : R.raw.female_encourage_final_push_3;
                        break;
                    case 66:
                        id = (random == 1) ? R.raw.female_encourage_half_way_1 :
                                (random == 2) ? R.raw.female_encourage_half_way_2 : R.raw.female_encourage_half_way_3;
                        break;
                    case 67:
                        id = (random == 1) ? R.raw.female_encourage_looking_good_1 :
                                (random == 2) ? R.raw.female_encourage_looking_good_2 : R.raw.female_encourage_looking_good_3;
                        break;
                    case 68:
                        id = (random == 1) ? R.raw.female_encourage_stay_hydrated_1 :
                                (random == 2) ? R.raw.female_encourage_stay_hydrated_2 : R.raw.female_encourage_stay_hydrated_3;
                        break;
                    case 69:
                        id = (random == 1) ? R.raw.female_encourage_keep_breathing_1 :
                                (random == 2) ? R.raw.female_encourage_keep_breathing_2 : R.raw.female_encourage_keep_breathing_3;
                        break;
                    case 70:
                        id = (random == 1) ? R.raw.female_encourage_nice_sprint_1 :
                                (random == 2) ? R.raw.female_encourage_nice_sprint_2 : R.raw.female_encourage_nice_sprint_3;
                        break;
                    case 98:
                        id = (random == 1) ? R.raw.female_encourage_dont_forget_to_breathe_1 :
                                (random == 2) ? R.raw.female_encourage_dont_forget_to_breathe_2 :
                                        R.raw.female_encourage_dont_forget_to_breathe_3;
                        break;
                    case 99:
                        id = (random == 1) ? R.raw.female_encourage_ready_to_add_incline_1 :
                                (random == 2) ? R.raw.female_encourage_ready_to_add_incline_2 :
                                        R.raw.female_encourage_ready_to_add_incline_3;
                        break;
                    case 100:
                        id = (random == 1) ? R.raw.female_encourage_ready_to_remove_incline_1 :
                                (random == 2) ? R.raw.female_encourage_ready_to_remove_incline_2 :
                                        R.raw.female_encourage_ready_to_remove_incline_3;
                        break;
                }
                break;
        }
        return id;
    }

    /**
     * Positions 71..79. The order of the cases in the switch has no effect, and getEndRun always
     * follows one of 71..78 with 79.
     */
    public int getDefaultEndRun(int gender, int position) {
        int random = getRandom(gender, position);

        int id = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 79:
                        id = (random == 1) ? R.raw.male_end_run_dont_forget_stretch_1 :
                                (random == 2) ? R.raw.male_end_run_dont_forget_stretch_2 : R.raw.male_end_run_dont_forget_stretch_3;
                        break;
                    case 71:
                        id = (random == 1) ? R.raw.male_end_run_great_job_1 :
                                (random == 2) ? R.raw.male_end_run_great_job_2 : R.raw.male_end_run_great_job_3;
                        break;
                    case 72:
                        id = (random == 1) ? R.raw.male_end_run_great_run_1 :
                                (random == 2) ? R.raw.male_end_run_great_run_2 : R.raw.male_end_run_great_run_3;
                        break;
                    case 73:
                        id = (random == 1) ? R.raw.male_end_run_great_workout_1 :
                                (random == 2) ? R.raw.male_end_run_great_workout_2 : R.raw.male_end_run_great_workout_3;
                        break;
                    case 74:
                        id = (random == 1) ? R.raw.male_end_run_congrats_ur_finished_1 :
                                (random == 2) ? R.raw.male_end_run_congrats_ur_finished_2 : R.raw.male_end_run_congrats_ur_finished_3;
                        break;
                    case 75:
                        id = (random == 1) ? R.raw.male_end_run_congrats_completed_1 :
                                (random == 2) ? R.raw.male_end_run_congrats_completed_2 : R.raw.male_end_run_congrats_completed_3;
                        break;
                    case 76:
                        id = (random == 1) ? R.raw.male_end_run_all_done_1 :
                                (random == 2) ? R.raw.male_end_run_all_done_2 : R.raw.male_end_run_all_done_3;
                        break;
                    case 77:
                        id = (random == 1) ? R.raw.male_end_run_well_done_1 :
                                (random == 2) ? R.raw.male_end_run_well_done_2 : R.raw.male_end_run_well_done_3;
                        break;
                    case 78:
                        id = (random == 1) ? R.raw.male_end_run_amazing_1 :
                                (random == 2) ? R.raw.male_end_run_amazing_2 : R.raw.male_end_run_amazing_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 79:
                        id = (random == 1) ? R.raw.female_end_run_dont_forget_stretch_1 :
                                (random == 2) ? R.raw.female_end_run_dont_forget_stretch_2 : R.raw.female_end_run_dont_forget_stretch_3;
                        break;
                    case 71:
                        id = (random == 1) ? R.raw.female_end_run_great_job_1 :
                                (random == 2) ? R.raw.female_end_run_great_job_2 : R.raw.female_end_run_great_job_3;
                        break;
                    case 72:
                        id = (random == 1) ? R.raw.female_end_run_great_run_1 :
                                (random == 2) ? R.raw.female_end_run_great_run_2 : R.raw.female_end_run_great_run_3;
                        break;
                    case 73:
                        id = (random == 1) ? R.raw.female_end_run_great_workout_1 :
                                (random == 2) ? R.raw.female_end_run_great_workout_2 : R.raw.female_end_run_great_workout_3;
                        break;
                    case 74:
                        id = (random == 1) ? R.raw.female_end_run_congrats_ur_finished_1 :
                                (random == 2) ? R.raw.female_end_run_congrats_ur_finished_2 : R.raw.female_end_run_congrats_ur_finished_3;
                        break;
                    case 75:
                        id = (random == 1) ? R.raw.female_end_run_congrats_completed_1 :
                                (random == 2) ? R.raw.female_end_run_congrats_completed_2 : R.raw.female_end_run_congrats_completed_3;
                        break;
                    case 76:
                        id = (random == 1) ? R.raw.female_end_run_all_done_1 :
                                (random == 2) ? R.raw.female_end_run_all_done_2 : R.raw.female_end_run_all_done_3;
                        break;
                    case 77:
                        id = (random == 1) ? R.raw.female_end_run_well_done_1 :
                                (random == 2) ? R.raw.female_end_run_well_done_2 : R.raw.female_end_run_well_done_3;
                        break;
                    case 78:
                        id = (random == 1) ? R.raw.female_end_run_amazing_1 :
                                (random == 2) ? R.raw.female_end_run_amazing_2 : R.raw.female_end_run_amazing_3;
                        break;
                }
                break;
        }
        return id;
    }

    /**
     * Positions 80..84. getStartRun draws from all five, while getPreSegment draws only from 80
     * and 81.
     */
    public int getDefaultStartRun(int gender, int position) {
        int random = getRandom(gender, position);

        int id = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 80:
                        id = (random == 1) ? R.raw.male_start_run_here_we_go_1 :
                                (random == 2) ? R.raw.male_start_run_here_we_go_2 : R.raw.male_start_run_here_we_go_3;
                        break;
                    case 81:
                        id = (random == 1) ? R.raw.male_start_run_get_ready_1 :
                                (random == 2) ? R.raw.male_start_run_get_ready_2 : R.raw.male_start_run_get_ready_3;
                        break;
                    case 82:
                        id = (random == 1) ? R.raw.male_start_run_lets_get_started_1 :
                                (random == 2) ? R.raw.male_start_run_lets_get_started_2 : R.raw.male_start_run_lets_get_started_3;
                        break;
                    case 83:
                        id = (random == 1) ? R.raw.male_start_run_put_tunes_on_1 :
                                (random == 2) ? R.raw.male_start_run_put_tunes_on_2 : R.raw.male_start_run_put_tunes_on_3;
                        break;
                    case 84:
                        id = (random == 1) ? R.raw.male_start_run_have_a_great_run_1 :
                                (random == 2) ? R.raw.male_start_run_have_a_great_run_2 : R.raw.male_start_run_have_a_great_run_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 80:
                        id = (random == 1) ? R.raw.female_start_run_here_we_go_1 :
                                (random == 2) ? R.raw.female_start_run_here_we_go_2 : R.raw.female_start_run_here_we_go_3;
                        break;
                    case 81:
                        id = (random == 1) ? R.raw.female_start_run_get_ready_1 :
                                (random == 2) ? R.raw.female_start_run_get_ready_2 : R.raw.female_start_run_get_ready_3;
                        break;
                    case 82:
                        id = (random == 1) ? R.raw.female_start_run_lets_get_started_1 :
                                (random == 2) ? R.raw.female_start_run_lets_get_started_2 : R.raw.female_start_run_lets_get_started_3;
                        break;
                    case 83:
                        id = (random == 1) ? R.raw.female_start_run_put_tunes_on_1 :
                                (random == 2) ? R.raw.female_start_run_put_tunes_on_2 : R.raw.female_start_run_put_tunes_on_3;
                        break;
                    case 84:
                        id = (random == 1) ? R.raw.female_start_run_have_a_great_run_1 :
                                (random == 2) ? R.raw.female_start_run_have_a_great_run_2 : R.raw.female_start_run_have_a_great_run_3;
                        break;
                }
                break;
        }
        return id;
    }

    /**
     * Positions 85 and 86 map to clip sets that are named differently for the two voices; any
     * other position or gender returns 0 after the counter advances.
     */
    public int getDefaultSample(int gender, int position) {
        int random = getRandom(gender, position);

        int id = 0;

        switch (gender) {
            case 0:
                switch (position) {
                    case 85:
                        id = (random == 1) ? R.raw.male_sample_pick_me_1 :
                                (random == 2) ? R.raw.male_sample_pick_me_2 : R.raw.male_sample_pick_me_3;
                        break;
                    case 86:
                        id = (random == 1) ? R.raw.male_sample_my_voice_best_1 :
                                (random == 2) ? R.raw.male_sample_my_voice_best_2 : R.raw.male_sample_my_voice_best_3;
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 85:
                        id = (random == 1) ? R.raw.female_sample_my_turn_1 :
                                (random == 2) ? R.raw.female_sample_my_turn_2 : R.raw.female_sample_my_turn_3;
                        break;
                    case 86:
                        id = (random == 1) ? R.raw.female_sample_best_trainer_1 :
                                (random == 2) ? R.raw.female_sample_best_trainer_2 : R.raw.female_sample_best_trainer_3;
                        break;
                }
                break;
        }
        return id;
    }

    /**
     * Sends the whole ordered list in one intent under extraVoiceFileList; an ArrayList<Integer>
     * binds to putExtra(String, Serializable). The method is synchronized on this object, which is
     * the same lock that addToOffset, countClip and getOffset use.
     */
    public synchronized void playTrainer(ArrayList<Integer> fileIds) {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionPlayTrainer");
        startIntent.putExtra("extraVoiceFileList", fileIds);
        startIntent.putExtra("extraAdditionalVoice", false);
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * Resume, pause, stop player and stop service each carry only an action string. WorkoutService
     * can tell them apart by that string alone, so each one must match the value the service
     * expects.
     */
    public void resumePlayer() {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionResumePlayer");
        ContextCompat.startForegroundService(context, startIntent);
    }

    public void pausePlayer() {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionPausePlayer");
        ContextCompat.startForegroundService(context, startIntent);
    }

    public void stopPlayer() {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionStopPlayer");
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * This stop command is also sent through startForegroundService, so it is delivered as a start
     * request even when the service is not running.
     */
    public void stopService() {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionStopService");
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * The direction is the only payload: true or false travels as extraVolumeUp.
     */
    public void adjustVolume(boolean volumeUp) {
        Intent startIntent = new Intent(context, WorkoutService.class);
        startIntent.setAction("actionAdjustVolume");
        startIntent.putExtra("extraVolumeUp", volumeUp);
        ContextCompat.startForegroundService(context, startIntent);
    }

    /**
     * Draws a value in 1..maxRandom with no repeats inside a round, and remembers the round as a
     * comma-separated list under prefName. With maxRandom 3 and nothing stored, a draw of 2 stores
     * "2". The next call avoids 2 and might draw 3, storing "2,3". Only 1 is then left, stored as
     * "2,3,1". The following call finds three entries, draws any of 1..3 and stores just that
     * value, so the last value of one round can open the next. maxRandom must be at least 1,
     * because Random.nextInt(0) throws.
     */
    public int getRandomFile(String prefName, int maxRandom) {
        Random rand = new Random();
        int value = 0;
        String currentRange = sharedPrefs.getString(prefName, "");
        // An empty stored string becomes an empty list rather than the one-element [""] that split
        // would return, so the very first call starts a new round. Arrays.asList gives a
        // fixed-size view, which is only read here.
        List<String> currentRangeList = currentRange.isEmpty() ? new ArrayList<String>() : Arrays.asList(currentRange.split(","));

        // pick a value not used yet in this round; start a new round once the list is full
        if (currentRangeList.size() > 0
                && currentRangeList.size() < maxRandom) {
            // The loop ends because fewer than maxRandom entries are stored, so at least one value
            // in 1..maxRandom is absent. The expected number of tries grows as the round fills:
            // with 7 of 8 values used, each try has a 1 in 8 chance, so about 8 tries are needed.
            while (true) {
                value = rand.nextInt(maxRandom) + 1;
                if (!currentRangeList.contains(String.valueOf(value))) {
                    // The new value is appended to the text that was read, keeping the draw order;
                    // the list built from it is not updated, but the loop ends at this point
                    // anyway.
                    currentRange += "," + String.valueOf(value);
                    prefEditor.putString(prefName, currentRange).commit();
                    break;
                }
            }
        } else {
            // Reached on the first call of a round (an empty list) and when the list holds
            // maxRandom or more entries, which also covers a list left longer than maxRandom after
            // a caller lowers the maximum for the same key.
            value = rand.nextInt(maxRandom) + 1;
            prefEditor.putString(prefName, String.valueOf(value)).commit();
        }
        return value;
    }

    /**
     * Builds the opening cue in this order: one of five openers, the current pace, the time left,
     * the pace reminder, the incline reminder, and, when nextSegment exists, a "next" phrase
     * followed by the next pace. segment must be non-null, because its pace, time and incline are
     * read unconditionally; nextSegment may be null.
     */
    public ArrayList<Integer> getStartRun(RunSegment segment, RunSegment nextSegment) {
        ArrayList<Integer> idList = new ArrayList<>();
        // Voice 0 is used when no selection has been stored; any value other than 0 or 1 makes
        // every lookup return 0, and those zeros are added to the list.
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        // Values 1..5 map in order to start positions 80..84, and the switch covers exactly the
        // range that getRandomFile can return for a maximum of 5.
        int value = getRandomFile("voiceStartRunRandom", 5);

        switch (value) {
            case 1:
                idList.add(getDefaultStartRun(gender, 80));
                break;
            case 2:
                idList.add(getDefaultStartRun(gender, 81));
                break;
            case 3:
                idList.add(getDefaultStartRun(gender, 82));
                break;
            case 4:
                idList.add(getDefaultStartRun(gender, 83));
                break;
            case 5:
                idList.add(getDefaultStartRun(gender, 84));
                break;
        }

        // rush is true for the current segment's pace, which lets the male voice use variants 2
        // and 3 for paces 2 to 5.
        idList.add(getDefaultPace(gender, getPaceFile(segment.getPace()), true));

        addCurrentSegmentTime(idList, gender, segment);

        // Both reminders default to on when their preference has never been written.
        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {
            String pace = Utils.getStrideUserPrefString(context, segment.getPace(),
                    false, user);

            // A pace text such as "6.5" splits into "6" and "5". It is spoken as the adjust-speed
            // clip, number index 16, the point clip (index 9) and number index 40. A text of "7"
            // has no fraction part and is spoken as 7 point 0. split takes a regular expression,
            // which is why the dot is escaped.
            String[] paceList = pace.split("\\.");

            try {
                if (paceList.length > 0) {
                    idList.add(getDefaultAdjust(gender, 8));
                    // getNumberFile with type 0 covers whole numbers 1..25. A whole part of 0, a
                    // negative value or anything above 25 yields -1, which getDefaultNumber turns
                    // into a 0 id in the list.
                    idList.add(getDefaultNumber(gender, getNumberFile(0, Integer.parseInt(paceList[0]))));
                    idList.add(getDefaultNumber(gender, 9));
                    // Exactly two parts produce a spoken fraction, and three or more parts fall to
                    // the 0 branch. The fraction is read as a whole number with type 1, so "6.12"
                    // maps 12 to index 47 rather than to separate digits.
                    if (paceList.length == 2) {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, Integer.parseInt(paceList[1]))));
                    } else {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, 0)));
                    }
                }
            } catch (NumberFormatException e) {
                // A part that is not numeric is only logged. Clips appended before the failing
                // parse stay in the list, and the rest of the list is still built.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The incline is spoken as a type 1 number, so only whole inclines 0..20 map to a clip.
        // Unlike the two segment builders, this method speaks the incline whether or not it
        // changes.
        if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
            idList.add(getDefaultAdjust(gender, 7));
            idList.add(getDefaultNumber(gender, getNumberFile(1, segment.getIncline())));
        }

        // With no next segment, the list ends after the reminders.
        if (nextSegment != null) {
            // voiceNextRandom is shared by all three segment builders, so one round of three
            // "next" phrases spans their calls together.
            value = getRandomFile("voiceNextRandom", 3);

            switch (value) {
                case 1:
                    idList.add(getDefaultNext(gender, 87));
                    break;
                case 2:
                    idList.add(getDefaultNext(gender, 88));
                    break;
                case 3:
                    idList.add(getDefaultNext(gender, 89));
                    break;
            }

            // rush is false for the preview. For the male voice this limits the next pace to
            // variant 1 at pace 2, and to variant 1 or 3 at paces 3 to 5.
            idList.add(getDefaultPace(gender, getPaceFile(nextSegment.getPace()), false));
        }

        return idList;
    }

    /**
     * Builds the cue spoken before a segment and measures the clips that lead up to the pace-6
     * clip, so a visual can be timed against the audio. Each clip added to offsetList is also
     * counted in offsetTotal, so both always agree when measuring starts. The recorded ids always
     * form a prefix of idList: the opener, the reminders, the pace clip and the pace-6 clip.
     * segment must be non-null.
     */
    public ArrayList<Integer> getPreSegment(RunSegment segment, RunSegment nextSegment) {
        // Reset before any clip is queued. Measuring threads from an earlier call that are still
        // running update these same fields.
        offset = 0;
        offsetTotal = 0;
        offsetCounted = 0;
        ArrayList<Integer> offsetList = new ArrayList<>();
        ArrayList<Integer> idList = new ArrayList<>();
        // An unstored selection falls back to voice 0, as in the other builders.
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        // Only two openers, 80 and 81, are used here, in their own round under
        // voiceRunSegmentRandom. The switch always matches, so offsetTotal is at least 1 after it
        // and ends at 3 or more.
        int value = getRandomFile("voiceRunSegmentRandom", 2);

        switch (value) {
            case 1:
                idList.add(getDefaultStartRun(gender, 80));

                offsetTotal++;
                // Records the id that was just appended, by reading the last element, so the
                // measured clip is exactly the one queued for playback.
                offsetList.add(idList.get(idList.size() - 1));
                break;
            case 2:
                idList.add(getDefaultStartRun(gender, 81));

                offsetTotal++;
                offsetList.add(idList.get(idList.size() - 1));
                break;
        }

        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {
            String pace = Utils.getStrideUserPrefString(context, segment.getPace(), false, user);

            String[] paceList = pace.split("\\.");

            // A parse failure stops the pace clips partway. offsetTotal and offsetList grow
            // together, so the final count still equals the number of threads that will be
            // started.
            try {
                if (paceList.length > 0) {
                    idList.add(getDefaultAdjust(gender, 8));

                    offsetTotal++;
                    offsetList.add(idList.get(idList.size() - 1));

                    idList.add(getDefaultNumber(gender, getNumberFile(0, Integer.parseInt(paceList[0]))));

                    offsetTotal++;
                    offsetList.add(idList.get(idList.size() - 1));

                    idList.add(getDefaultNumber(gender, 9));

                    offsetTotal++;
                    offsetList.add(idList.get(idList.size() - 1));

                    if (paceList.length == 2) {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, Integer.parseInt(paceList[1]))));

                        offsetTotal++;
                        offsetList.add(idList.get(idList.size() - 1));
                    } else {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, 0)));

                        offsetTotal++;
                        offsetList.add(idList.get(idList.size() - 1));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When both segments exist, the incline is announced only if it changes and the reminder
        // is on; the value spoken is the current segment's own incline.
        if (segment != null && nextSegment != null) {
            if (segment.getIncline() != nextSegment.getIncline()
                    && sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                idList.add(getDefaultAdjust(gender, 7));

                offsetTotal++;
                offsetList.add(idList.get(idList.size() - 1));

                idList.add(getDefaultNumber(gender, getNumberFile(1, segment.getIncline())));

                offsetTotal++;
                offsetList.add(idList.get(idList.size() - 1));
            }
        } else if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
            idList.add(getDefaultAdjust(gender, 7));

            offsetTotal++;
            offsetList.add(idList.get(idList.size() - 1));

            idList.add(getDefaultNumber(gender, getNumberFile(1, segment.getIncline())));

            offsetTotal++;
            offsetList.add(idList.get(idList.size() - 1));

        }

        // The pace clip, then the pace-6 clip, then the pace clip again. Each getDefaultPace call
        // for the same pace advances that pace's counter: with a stored counter of 1, the first
        // clip is variant 1 and the repeat is variant 2.
        idList.add(getDefaultPace(gender, getPaceFile(segment.getPace()), true));

        offsetTotal++;
        offsetList.add(idList.get(idList.size() - 1));

        // Index 6 bypasses getPaceFile and selects the male_5_4_3_2_1 or female_5_4_3_2_1
        // variants; this is the last clip that is measured.
        idList.add(getDefaultPace(gender, 6, true));

        offsetTotal++;
        offsetList.add(idList.get(idList.size() - 1));

        // Nothing after this point is added to offsetList, so the repeated pace clip, the time
        // left and the next-segment preview do not count toward the offset.
        idList.add(getDefaultPace(gender, getPaceFile(segment.getPace()), true));

        addCurrentSegmentTime(idList, gender, segment);

        if (nextSegment != null) {
            // Uses the same voiceNextRandom round as getStartRun and getPostSegment.
            value = getRandomFile("voiceNextRandom", 3);

            switch (value) {
                case 1:
                    idList.add(getDefaultNext(gender, 87));
                    break;
                case 2:
                    idList.add(getDefaultNext(gender, 88));
                    break;
                case 3:
                    idList.add(getDefaultNext(gender, 89));
                    break;
            }

            idList.add(getDefaultPace(gender, getPaceFile(nextSegment.getPace()), false));

            // With the same pace and a rising incline, encouragement 99 is added; with a falling
            // incline, 100. A pace change or an unchanged incline adds neither.
            if (segment.getPace() == nextSegment.getPace()
                    && segment.getIncline() < nextSegment.getIncline()) {
                idList.add(getDefaultEncourage(gender, 99));
            } else if (segment.getPace() == nextSegment.getPace()
                    && segment.getIncline() > nextSegment.getIncline()) {
                idList.add(getDefaultEncourage(gender, 100));
            }

            // set up offset for synchronizing visual at the same time as trainer audio.
        }

        // Starts one measuring thread per recorded id, in list order. Completions can arrive in
        // any order, and the sum does not depend on that order.
        for (int id : offsetList) {
            addToOffset(id);
        }
        // Returns as soon as the threads are started; the offset arrives later through the
        // listener, possibly after this list has already been handed to playTrainer.
        return idList;
    }

    /**
     * Appends the time-left-for clip, then a spoken duration built from the two values that
     * Utils.getTimeLeft returns for segment.getTime() * 1000. The branches expect the second value
     * to be 0 or 30 and the first to be a count from 0 upward. For example, {2, 30} adds number
     * index 12 and then position 97, and {0, 30} adds only position 101. Any other pair, such as
     * {0, 0} or a second value of 15, leaves only the opening clip.
     */
    private void addCurrentSegmentTime(ArrayList<Integer> idList, int gender, RunSegment segment) {
        // add time left
        idList.add(getDefaultTimeLeft(gender, 93));

        int[] time = Utils.getTimeLeft(segment.getTime() * 1000);

        Log.d(TAG, "getPreSegment: segmentTime: " + time[0] + " ," + time[1]);

        if (time[0] == 0 && time[1] == 30) {
            idList.add(getDefaultTimeLeft(gender, 101));
        } else if (time[0] == 1 && time[1] == 0) {
            // A first value of 1 pairs with fragments 94 and 96, while values above 1 use 95 and
            // 97.
            idList.add(getDefaultNumber(gender, getNumberFile(0, time[0])));
            idList.add(getDefaultTimeLeft(gender, 94));
        } else if (time[0] == 1 && time[1] == 30) {
            idList.add(getDefaultNumber(gender, getNumberFile(0, time[0])));
            idList.add(getDefaultTimeLeft(gender, 96));
        } else if (time[0] > 1 && time[1] == 0) {
            // getNumberFile type 0 stops at 25, so a larger first value gives -1 and puts a 0 id
            // before the fragment.
            idList.add(getDefaultNumber(gender, getNumberFile(0, time[0])));
            idList.add(getDefaultTimeLeft(gender, 95));
        } else if (time[0] > 1 && time[1] == 30) {
            idList.add(getDefaultNumber(gender, getNumberFile(0, time[0])));
            idList.add(getDefaultTimeLeft(gender, 97));
        }
    }

    /**
     * Builds the cue for a segment with no opener and no measuring: the current pace and time left
     * come first, then the pace and incline reminders, then the preview of nextSegment. The
     * incline and preview rules are the same as in getPreSegment, so the two lists differ in order
     * and in getPreSegment's pace-6 clip and repeated pace clip.
     */
    public ArrayList<Integer> getPostSegment(RunSegment segment, RunSegment nextSegment) {
        ArrayList<Integer> idList = new ArrayList<>();
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        // segment is read here first, so it must be non-null for this method; the later null test
        // affects only which incline branch runs.
        idList.add(getDefaultPace(gender, getPaceFile(segment.getPace()), true));

        addCurrentSegmentTime(idList, gender, segment);

        // Same pace speech as in the other builders: adjust-speed clip, whole part, point,
        // fraction, with parse failures logged and earlier clips kept.
        if (sharedPrefs.getBoolean("voicePaceReminder", true)) {

            String pace = Utils.getStrideUserPrefString(context, segment.getPace(), false,
                    user);
            String[] paceList = pace.split("\\.");

            try {
                if (paceList.length > 0) {
                    idList.add(getDefaultAdjust(gender, 8));

                    idList.add(getDefaultNumber(gender, getNumberFile(0, Integer.parseInt(paceList[0]))));

                    idList.add(getDefaultNumber(gender, 9));

                    if (paceList.length == 2) {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, Integer.parseInt(paceList[1]))));
                    } else {
                        idList.add(getDefaultNumber(gender, getNumberFile(1, 0)));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When both segments exist, the incline is announced only if it changes; otherwise it is
        // announced whenever the reminder is on.
        if (segment != null && nextSegment != null) {
            if (segment.getIncline() != nextSegment.getIncline()
                    && sharedPrefs.getBoolean("voiceInclineReminder", true)) {
                idList.add(getDefaultAdjust(gender, 7));

                idList.add(getDefaultNumber(gender, getNumberFile(1, segment.getIncline())));
            }
        } else if (sharedPrefs.getBoolean("voiceInclineReminder", true)) {
            idList.add(getDefaultAdjust(gender, 7));

            idList.add(getDefaultNumber(gender, getNumberFile(1, segment.getIncline())));
        }

        // A null nextSegment ends the list after the reminders.
        if (nextSegment != null) {
            int value = getRandomFile("voiceNextRandom", 3);

            switch (value) {
                case 1:
                    idList.add(getDefaultNext(gender, 87));
                    break;
                case 2:
                    idList.add(getDefaultNext(gender, 88));
                    break;
                case 3:
                    idList.add(getDefaultNext(gender, 89));
                    break;
            }

            idList.add(getDefaultPace(gender, getPaceFile(nextSegment.getPace()), false));

            // Encouragement 99 or 100 follows the preview only when the pace stays the same and
            // the incline changes, as in getPreSegment.
            if (segment.getPace() == nextSegment.getPace()
                    && segment.getIncline() < nextSegment.getIncline()) {
                idList.add(getDefaultEncourage(gender, 99));
            } else if (segment.getPace() == nextSegment.getPace()
                    && segment.getIncline() > nextSegment.getIncline()) {
                idList.add(getDefaultEncourage(gender, 100));
            }
        }

        return idList;
    }

    /**
     * Always returns two clips: one of eight closing phrases, drawn without repeats per round of
     * eight under voiceEndRunRandom, followed by position 79.
     */
    public ArrayList<Integer> getEndRun() {
        ArrayList<Integer> idList = new ArrayList<>();
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        // A value v maps to position 70 + v, so 1 gives 71 and 8 gives 78.
        int value = getRandomFile("voiceEndRunRandom", 8);

        switch (value) {
            case 1:
                idList.add(getDefaultEndRun(gender, 71));
                break;
            case 2:
                idList.add(getDefaultEndRun(gender, 72));
                break;
            case 3:
                idList.add(getDefaultEndRun(gender, 73));
                break;
            case 4:
                idList.add(getDefaultEndRun(gender, 74));
                break;
            case 5:
                idList.add(getDefaultEndRun(gender, 75));
                break;
            case 6:
                idList.add(getDefaultEndRun(gender, 76));
                break;
            case 7:
                idList.add(getDefaultEndRun(gender, 77));
                break;
            case 8:
                idList.add(getDefaultEndRun(gender, 78));
                break;
        }

        // Position 79 closes every end-of-run list and rotates through its own three variants.
        idList.add(getDefaultEndRun(gender, 79));

        return idList;
    }

    /**
     * Picks a pool by the segment's raw pace id, which is 1..6, checked in this order: 1 or 5;
     * then 6 on the last segment; then 4; then everything else, including 6 when a next segment
     * exists. Each pool has its own no-repeat round, so position 63, which is in both the pace-4
     * pool and the general pool, can repeat across pools.
     */
    public ArrayList<Integer> getEncouragement(RunSegment segment, RunSegment nextSegment) {
        ArrayList<Integer> idList = new ArrayList<>();
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        if (segment.getPace() == 1 || segment.getPace() == 5) {
            int value = getRandomFile("voiceEncouragementSlowRandom", 2);

            switch (value) {
                case 1:
                    idList.add(getDefaultEncourage(gender, 68));
                    break;
                case 2:
                    idList.add(getDefaultEncourage(gender, 69));
                    break;
            }
        } else if (segment.getPace() == 6 && nextSegment == null) {
            int value = getRandomFile("voiceEncouragementLastRandom", 2);

            switch (value) {
                case 1:
                    idList.add(getDefaultEncourage(gender, 64));
                    break;
                case 2:
                    idList.add(getDefaultEncourage(gender, 65));
                    break;
            }
        } else if (segment.getPace() == 4) {
            int value = getRandomFile("voiceEncouragementFastRandom", 2);

            switch (value) {
                case 1:
                    idList.add(getDefaultEncourage(gender, 63));
                    break;
                case 2:
                    idList.add(getDefaultEncourage(gender, 70));
                    break;
            }
        } else {
            // The seven values map to 59..63, 66 and 67; positions 64, 65 and 68..70 belong only
            // to the narrower pools above.
            int value = getRandomFile("voiceEncouragementRandom", 7);

            switch (value) {
                case 1:
                    idList.add(getDefaultEncourage(gender, 59));
                    break;
                case 2:
                    idList.add(getDefaultEncourage(gender, 60));
                    break;
                case 3:
                    idList.add(getDefaultEncourage(gender, 61));
                    break;
                case 4:
                    idList.add(getDefaultEncourage(gender, 62));
                    break;
                case 5:
                    idList.add(getDefaultEncourage(gender, 63));
                    break;
                case 6:
                    idList.add(getDefaultEncourage(gender, 66));
                    break;
                case 7:
                    idList.add(getDefaultEncourage(gender, 67));
                    break;
            }
        }

        return idList;
    }

    /**
     * Returns one clip drawn from positions 90..92, with no repeats within each round of three
     * under voiceHalfWayRandom.
     */
    public ArrayList<Integer> getHalfWayDoneRun() {
        ArrayList<Integer> idList = new ArrayList<>();
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        int value = getRandomFile("voiceHalfWayRandom", 3);

        switch (value) {
            case 1:
                idList.add(getDefaultHalfWay(gender, 90));
                break;
            case 2:
                idList.add(getDefaultHalfWay(gender, 91));
                break;
            case 3:
                idList.add(getDefaultHalfWay(gender, 92));
                break;
        }

        return idList;
    }

    /**
     * The seconds value is matched exactly: 30, 60 and 120 give one clip each, and any other
     * value, such as 59 or 90, returns an empty list.
     */
    public ArrayList<Integer> getTimeLeft(int seconds) {
        ArrayList<Integer> idList = new ArrayList<>();
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);

        switch (seconds) {
            case 30:
                idList.add(getDefaultTimeLeft(gender, 56));
                break;
            case 60:
                idList.add(getDefaultTimeLeft(gender, 57));
                break;
            case 120:
                idList.add(getDefaultTimeLeft(gender, 58));
                break;
        }

        return idList;
    }

    /**
     * Measures one clip's length on a background thread and adds it to offset. The callback that
     * brings offsetCounted up to offsetTotal reports the result through the listener, so
     * offsetTotal must already hold its final count before the first thread starts. A clip that
     * fails to load is counted without a duration.
     */
    private synchronized void addToOffset(int fileId) {
        int gender = sharedPrefs.getInt("trainerVoiceSelection", 0);
        // Creates a new thread for each clip; the method's lock covers only creating and starting
        // the thread, not the measuring done inside it.
        new Thread() {
            @Override
            public void run() {
                try {
                    // MediaPlayer.create returns null when the resource cannot be opened. A null
                    // result makes the next call throw, and the generic catch then counts the clip
                    // as 0.
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, fileId);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // getDuration reports milliseconds. The player is reset and released
                            // before counting, so each measuring player is freed as soon as its
                            // length is known.
                            int duration = mp.getDuration();
                            mp.reset();
                            mp.release();
                            countClip(duration);
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    // Either failure path still calls countClip, so offsetCounted can reach
                    // offsetTotal even when some clips never load.
                    e.printStackTrace();
                    countClip(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    countClip(0);
                }
            }
        }.start();
    }

    /**
     * Adds one clip's duration (0 for a clip that could not be opened) and reports the offset once
     * all offsetTotal clips are counted.
     */
    private synchronized void countClip(int duration) {
        // Runs under this object's lock because completions come from separate threads, and the
        // add, the increment and the comparison must not interleave.
        offset += duration;
        offsetCounted++;
        // Equality, checked once per increment, fires the listener exactly once when the last clip
        // is counted. getPreSegment always queues at least three clips, so the count is never 0.
        if (offsetCounted == offsetTotal) {
            // Passes offsetTotal so that the fixed allowance per clip covers every clip, including
            // those counted as 0.
            listener.onOffsetReady(getOffset(offsetTotal));
        }
    }

    /**
     * With three clips of 800, 1200 and 500 ms, offset is 2500 and getOffset(3) returns 2500 + 3 ×
     * 350 = 3550.
     */
    private synchronized int getOffset(int size) {
        // add 350 milliseconds for each file.
        return offset + (size * 350);
    }

    /**
     * Index ranges: 11..35 select the number_1_ to number_25_ clips, 36..55 the number_1 to
     * number_20 clips, 10 the zero clip and 9 the point clip. Anything else, including the -1 from
     * getNumberFile, returns 0. This lookup has a single variant per index and never calls
     * getRandom.
     */
    public int getDefaultNumber(int gender, int number) {
        int fileId = 0;

        switch (gender) {
            case 0:
                switch (number) {
                    case 11:
                        fileId = R.raw.male_number_1_;
                        break;
                    case 12:
                        fileId = R.raw.male_number_2_;
                        break;
                    case 13:
                        fileId = R.raw.male_number_3_;
                        break;
                    case 14:
                        fileId = R.raw.male_number_4_;
                        break;
                    case 15:
                        fileId = R.raw.male_number_5_;
                        break;
                    case 16:
                        fileId = R.raw.male_number_6_;
                        break;
                    case 17:
                        fileId = R.raw.male_number_7_;
                        break;
                    case 18:
                        fileId = R.raw.male_number_8_;
                        break;
                    case 19:
                        fileId = R.raw.male_number_9_;
                        break;
                    case 20:
                        fileId = R.raw.male_number_10_;
                        break;
                    case 21:
                        fileId = R.raw.male_number_11_;
                        break;
                    case 22:
                        fileId = R.raw.male_number_12_;
                        break;
                    case 23:
                        fileId = R.raw.male_number_13_;
                        break;
                    case 24:
                        fileId = R.raw.male_number_14_;
                        break;
                    case 25:
                        fileId = R.raw.male_number_15_;
                        break;
                    case 26:
                        fileId = R.raw.male_number_16_;
                        break;
                    case 27:
                        fileId = R.raw.male_number_17_;
                        break;
                    case 28:
                        fileId = R.raw.male_number_18_;
                        break;
                    case 29:
                        fileId = R.raw.male_number_19_;
                        break;
                    case 30:
                        fileId = R.raw.male_number_20_;
                        break;
                    case 31:
                        fileId = R.raw.male_number_21_;
                        break;
                    case 32:
                        fileId = R.raw.male_number_22_;
                        break;
                    case 33:
                        fileId = R.raw.male_number_23_;
                        break;
                    case 34:
                        fileId = R.raw.male_number_24_;
                        break;
                    case 35:
                        fileId = R.raw.male_number_25_;
                        break;
                    case 36:
                        fileId = R.raw.male_number_1;
                        break;
                    case 37:
                        fileId = R.raw.male_number_2;
                        break;
                    case 38:
                        fileId = R.raw.male_number_3;
                        break;
                    case 39:
                        fileId = R.raw.male_number_4;
                        break;
                    case 40:
                        fileId = R.raw.male_number_5;
                        break;
                    case 41:
                        fileId = R.raw.male_number_6;
                        break;
                    case 42:
                        fileId = R.raw.male_number_7;
                        break;
                    case 43:
                        fileId = R.raw.male_number_8;
                        break;
                    case 44:
                        fileId = R.raw.male_number_9;
                        break;
                    case 45:
                        fileId = R.raw.male_number_10;
                        break;
                    case 46:
                        fileId = R.raw.male_number_11;
                        break;
                    case 47:
                        fileId = R.raw.male_number_12;
                        break;
                    case 48:
                        fileId = R.raw.male_number_13;
                        break;
                    case 49:
                        fileId = R.raw.male_number_14;
                        break;
                    case 50:
                        fileId = R.raw.male_number_15;
                        break;
                    case 51:
                        fileId = R.raw.male_number_16;
                        break;
                    case 52:
                        fileId = R.raw.male_number_17;
                        break;
                    case 53:
                        fileId = R.raw.male_number_18;
                        break;
                    case 54:
                        fileId = R.raw.male_number_19;
                        break;
                    case 55:
                        fileId = R.raw.male_number_20;
                        break;
                    case 10:
                        fileId = R.raw.male_number_0;
                        break;
                    case 9:
                        fileId = R.raw.male_number_point;
                        break;
                }
                break;
            case 1:
                switch (number) {
                    case 11:
                        fileId = R.raw.female_number_1_;
                        break;
                    case 12:
                        fileId = R.raw.female_number_2_;
                        break;
                    case 13:
                        fileId = R.raw.female_number_3_;
                        break;
                    case 14:
                        fileId = R.raw.female_number_4_;
                        break;
                    case 15:
                        fileId = R.raw.female_number_5_;
                        break;
                    case 16:
                        fileId = R.raw.female_number_6_;
                        break;
                    case 17:
                        fileId = R.raw.female_number_7_;
                        break;
                    case 18:
                        fileId = R.raw.female_number_8_;
                        break;
                    case 19:
                        fileId = R.raw.female_number_9_;
                        break;
                    case 20:
                        fileId = R.raw.female_number_10_;
                        break;
                    case 21:
                        fileId = R.raw.female_number_11_;
                        break;
                    case 22:
                        fileId = R.raw.female_number_12_;
                        break;
                    case 23:
                        fileId = R.raw.female_number_13_;
                        break;
                    case 24:
                        fileId = R.raw.female_number_14_;
                        break;
                    case 25:
                        fileId = R.raw.female_number_15_;
                        break;
                    case 26:
                        fileId = R.raw.female_number_16_;
                        break;
                    case 27:
                        fileId = R.raw.female_number_17_;
                        break;
                    case 28:
                        fileId = R.raw.female_number_18_;
                        break;
                    case 29:
                        fileId = R.raw.female_number_19_;
                        break;
                    case 30:
                        fileId = R.raw.female_number_20_;
                        break;
                    case 31:
                        fileId = R.raw.female_number_21_;
                        break;
                    case 32:
                        fileId = R.raw.female_number_22_;
                        break;
                    case 33:
                        fileId = R.raw.female_number_23_;
                        break;
                    case 34:
                        fileId = R.raw.female_number_24_;
                        break;
                    case 35:
                        fileId = R.raw.female_number_25_;
                        break;
                    case 36:
                        fileId = R.raw.female_number_1;
                        break;
                    case 37:
                        fileId = R.raw.female_number_2;
                        break;
                    case 38:
                        fileId = R.raw.female_number_3;
                        break;
                    case 39:
                        fileId = R.raw.female_number_4;
                        break;
                    case 40:
                        fileId = R.raw.female_number_5;
                        break;
                    case 41:
                        fileId = R.raw.female_number_6;
                        break;
                    case 42:
                        fileId = R.raw.female_number_7;
                        break;
                    case 43:
                        fileId = R.raw.female_number_8;
                        break;
                    case 44:
                        fileId = R.raw.female_number_9;
                        break;
                    case 45:
                        fileId = R.raw.female_number_10;
                        break;
                    case 46:
                        fileId = R.raw.female_number_11;
                        break;
                    case 47:
                        fileId = R.raw.female_number_12;
                        break;
                    case 48:
                        fileId = R.raw.female_number_13;
                        break;
                    case 49:
                        fileId = R.raw.female_number_14;
                        break;
                    case 50:
                        fileId = R.raw.female_number_15;
                        break;
                    case 51:
                        fileId = R.raw.female_number_16;
                        break;
                    case 52:
                        fileId = R.raw.female_number_17;
                        break;
                    case 53:
                        fileId = R.raw.female_number_18;
                        break;
                    case 54:
                        fileId = R.raw.female_number_19;
                        break;
                    case 55:
                        fileId = R.raw.female_number_20;
                        break;
                    case 10:
                        fileId = R.raw.female_number_0;
                        break;
                    case 9:
                        fileId = R.raw.female_number_point;
                        break;
                }
                break;
        }
        return fileId;
    }

    // maps a number to the index understood by getDefaultNumber
    public int getNumberFile(int type, int number) {
        // -1 marks a number with no clip; getDefaultNumber turns it into 0.
        int localVoice = -1;
        // Type 0, used here for the whole part of a pace and for time counts, covers 1..25 as
        // number + 10. Type 1, used for the fraction part and for inclines, covers 0..20, with 0
        // giving 10 and any other n giving n + 35. For example, (0, 6) gives 16, (1, 5) gives 40,
        // and (0, 0) gives -1.
        switch (type) {
            case 0:
                switch (number) {
                    case 1:
                        localVoice = 11;
                        break;
                    case 2:
                        localVoice = 12;
                        break;
                    case 3:
                        localVoice = 13;
                        break;
                    case 4:
                        localVoice = 14;
                        break;
                    case 5:
                        localVoice = 15;
                        break;
                    case 6:
                        localVoice = 16;
                        break;
                    case 7:
                        localVoice = 17;
                        break;
                    case 8:
                        localVoice = 18;
                        break;
                    case 9:
                        localVoice = 19;
                        break;
                    case 10:
                        localVoice = 20;
                        break;
                    case 11:
                        localVoice = 21;
                        break;
                    case 12:
                        localVoice = 22;
                        break;
                    case 13:
                        localVoice = 23;
                        break;
                    case 14:
                        localVoice = 24;
                        break;
                    case 15:
                        localVoice = 25;
                        break;
                    case 16:
                        localVoice = 26;
                        break;
                    case 17:
                        localVoice = 27;
                        break;
                    case 18:
                        localVoice = 28;
                        break;
                    case 19:
                        localVoice = 29;
                        break;
                    case 20:
                        localVoice = 30;
                        break;
                    case 21:
                        localVoice = 31;
                        break;
                    case 22:
                        localVoice = 32;
                        break;
                    case 23:
                        localVoice = 33;
                        break;
                    case 24:
                        localVoice = 34;
                        break;
                    case 25:
                        localVoice = 35;
                        break;
                }
                break;
            case 1:
                switch (number) {
                    case 0:
                        localVoice = 10;
                        break;
                    case 1:
                        localVoice = 36;
                        break;
                    case 2:
                        localVoice = 37;
                        break;
                    case 3:
                        localVoice = 38;
                        break;
                    case 4:
                        localVoice = 39;
                        break;
                    case 5:
                        localVoice = 40;
                        break;
                    case 6:
                        localVoice = 41;
                        break;
                    case 7:
                        localVoice = 42;
                        break;
                    case 8:
                        localVoice = 43;
                        break;
                    case 9:
                        localVoice = 44;
                        break;
                    case 10:
                        localVoice = 45;
                        break;
                    case 11:
                        localVoice = 46;
                        break;
                    case 12:
                        localVoice = 47;
                        break;
                    case 13:
                        localVoice = 48;
                        break;
                    case 14:
                        localVoice = 49;
                        break;
                    case 15:
                        localVoice = 50;
                        break;
                    case 16:
                        localVoice = 51;
                        break;
                    case 17:
                        localVoice = 52;
                        break;
                    case 18:
                        localVoice = 53;
                        break;
                    case 19:
                        localVoice = 54;
                        break;
                    case 20:
                        localVoice = 55;
                        break;
                }
                break;
        }
        return localVoice;
    }

    /**
     * Converts a segment's pace id 1..6 into the pace index 0..5 that getDefaultPace uses, which
     * is the id minus one. Any other id gives -1, which getDefaultPace turns into a 0 id after
     * advancing the counter stored under index -1.
     */
    public int getPaceFile(int paceId) {
        int fileId;
        switch (paceId) {
            case 1:
                fileId = 0;
                break;
            case 2:
                fileId = 1;
                break;
            case 3:
                fileId = 2;
                break;
            case 4:
                fileId = 3;
                break;
            case 5:
                fileId = 4;
                break;
            case 6:
                fileId = 5;
                break;
            default:
                fileId = -1;
                break;
        }
        return fileId;
    }

    /**
     * Single callback, fired by countClip once per getPreSegment call with the summed clip lengths
     * in milliseconds plus 350 per clip. It runs on whichever thread finished the last
     * measurement.
     */
    public interface OnTrainerVoiceListener {
        void onOffsetReady(int offset);
    }


}
