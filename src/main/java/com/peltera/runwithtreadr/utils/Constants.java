/*
 * Holds the app's fixed values as static fields of one class with no methods. They fall into three
 * kinds: int codes that tell cards, pages, run paces, strides, statuses, voice clips, notification
 * channels and activity results apart; string keys under which preferences, Bundle arguments,
 * intent actions, stored collections and record fields are written and read; and _DEFAULT values
 * paired with many of those keys. Most int groups number only among themselves, so one number
 * recurs across groups: 3 is CARD_RUN, RUN_PACE_PICK_IT_UP and SORTER_TOP_RATINGS, and a value
 * means something only next to its group. Primitive and String fields set from literals are
 * compile-time constants that Java copies into every class reading them, so those classes must be
 * recompiled after a change. The File paths and int arrays are instead built when the class is
 * first initialized.
 */
package com.peltera.runwithtreadr.utils;

import android.os.Environment;

import java.io.File;

/**
 * Class for the constants used in this application
 */

public class Constants {
    private final String TAG = "Constants";

    /**********************************************************************************************
     * Constant Variables
     *********************************************************************************************/
    // ********** Permissions
    public static final int PERM_REQUEST_WRITE = 0x01;
    /**
     * PERM_REQUEST_WRITE above is 1 and this is 3. Request codes only need to differ from one
     * another among the requests whose answers reach the same result callback.
     */
    public static final int PERM_REQUEST_BODY_SENSOR = 3;
    /**
     * These three fall inside the block from 10007 to 10016 that they share with the RESULT_ codes
     * further down. Each number in that block is used once, so all of them can be matched in one
     * switch without clashing.
     */
    public static final int RESULT_GOOGLE_FIT_SIGN_IN = 10013;
    public static final int RESULT_FITBIT_SIGN_IN = 10014;
    public static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 10015;
    /**
     * Unlike the int codes around it, this is a string key, so it names an extra or a stored entry
     * rather than a request number.
     */
    public static final String RESULT_GOOGLE_FIT_PERMISSION = "resultGoogleFitPermission";
    /**
     * Ends in a slash, so a file name appended straight after it forms a path one level down in
     * that folder.
     */
    public static final String CLOUD_STORAGE_PATH_PROFILE_PHOTOS = "profiles/photos/";

    // ********** Main card numbers
    public static final int CARD_TREADRIZE = 1;
    /**
     * Card type ids run from 1 (CARD_TREADRIZE, just above) to 30 without gaps. The
     * comma-separated selection strings near the end of the class list cards by these numbers, so
     * renumbering a card means editing those strings as well.
     */
    public static final int CARD_USER_INFO = 2;
    public static final int CARD_RUN = 3;
    public static final int CARD_MY_RUNS = 4;
    public static final int CARD_FAV_RUNS = 5;
    public static final int CARD_SHARED_RUNS = 6;
    public static final int CARD_DEFAULT_RUNS = 7;
    public static final int CARD_WEEKLY_STATS = 8;
    public static final int CARD_STEPS = 9;
    public static final int CARD_DISTANCE = 10;
    public static final int CARD_HEART_RATE = 11;
    public static final int CARD_RANDOM_MESSAGE = 12;
    public static final int CARD_LOST_WEIGHT = 13;
    public static final int CARD_STRETCHES_PRE = 14;
    public static final int CARD_STRETCHES_POST = 15;
    public static final int CARD_CALORIES = 16;
    public static final int CARD_TIPS = 17;
    public static final int CARD_TIP = 18;
    public static final int CARD_RUN_TYPES = 19;
    public static final int CARD_PROMO_CODE = 20;
    public static final int CARD_UPGRADE_PREMIUM = 21;
    public static final int CARD_LAST_RUN = 22;
    public static final int CARD_STRETCH= 23;
    public static final int CARD_FREE_VOICE= 24;
    public static final int CARD_SALE = 25;
    public static final int CARD_NEWS = 26;
    public static final int CARD_MONTHLY_STATS = 27;
    public static final int CARD_YEARLY_STATS = 28;
    public static final int CARD_FREE_VOICE_PREMIUM = 29;
    public static final int CARD_FREE_VOICE_REFERRAL = 30;

    // Free voice types
    public static final int FREE_VOICE_TYPE_PREMIUM = 1;
    /**
     * These free voice types are 1 and 2. The cards that show the same two offers are
     * CARD_FREE_VOICE_PREMIUM at 29 and CARD_FREE_VOICE_REFERRAL at 30, so the two sets are
     * numbered separately and neither can be derived from the other.
     */
    public static final int FREE_VOICE_TYPE_REFERRAL = 2;

    /**
     * CARD_SPACER is negative, outside the 1 to 30 card range. The sized spacers carry their size
     * as their value, which overlaps card ids 8 and 16, so a bare 8 or 16 does not say whether it
     * means a spacer or a card.
     */
    public static final int CARD_SPACER = -2;
    public static final int CARD_SPACER_8 = 8;
    public static final int CARD_SPACER_16 = 16;
    public static final int CARD_SPACER_24 = 24;
    public static final int CARD_SPACER_32 = 32;

    // ********** Notification channels
    public static final int CHANNEL_NEWS = 0;
    /**
     * Channels run from 0 to 3 with no gap, so they can index a four-element array. The
     * NOTIFICATIONS_ keys near the end of the class list the same four topics in the same order.
     */
    public static final int CHANNEL_PROMOTIONS = 1;
    public static final int CHANNEL_NEW_RUNS = 2;
    public static final int CHANNEL_REMINDERS = 3;

    // Notification ids for the foreground services
    public static final int NOTIFICATION_ID_VOICE_SERVICE = 10189;
    /**
     * These are two separate ids, both far from the 200000 of APP_OPENED_NOTIFICATION_ID_DEFAULT.
     * Posting a notification under an id already showing replaces the earlier one, so these ids
     * must stay distinct.
     */
    public static final int NOTIFICATION_ID_NOTIFICATION_SERVICE = 10190;

    // ********** Steps, distance and calories card time frames
    public static final String CALORIES_TIME_FRAME = "caloriesTimeFrame";
    /**
     * Each time-frame key is paired with a default of 7, the same value as WEEK, the number of
     * days in a week.
     */
    public static final int CALORIES_TIME_FRAME_DEFAULT = 7;
    public static final String STEPS_TIME_FRAME = "stepsTimeFrame";
    public static final int STEPS_TIME_FRAME_DEFAULT = 7;
    public static final String DISTANCE_TIME_FRAME = "distanceTimeFrame";
    public static final int DISTANCE_TIME_FRAME_DEFAULT = 7;

    //********** Run card types
    public static final int RUN_CARD_DEFAULT = 5;
    /**
     * Run card types start at 5 and run to 12 without gaps. They do not line up with the CARD_
     * numbers: CARD_DEFAULT_RUNS is 7 while RUN_CARD_DEFAULT is 5, so one set cannot stand in for
     * the other.
     */
    public static final int RUN_CARD_SHARED = 6;
    public static final int RUN_CARD_MY_RUN = 7;
    public static final int RUN_CARD_FAV_RUN = 8;
    public static final int RUN_CARD_TIPS = 9;
    public static final int RUN_CARD_LAST = 10;
    public static final int RUN_CARD_STRETCHES_PRE = 11;
    public static final int RUN_CARD_STRETCHES_POST = 12;

    /**
     * These durations are in whole seconds, each one minutes times 60. For example,
     * TWO_AND_A_HALF_MINUTES is 2.5 x 60 = 150, and THIRTY_SECONDS is simply 30.
     */
    public static final int FOUR_MINUTES = 240;
    public static final int THREE_MINUTES = 180;
    public static final int TWO_AND_A_HALF_MINUTES = 150;
    public static final int TWO_MINUTES = 120;
    public static final int ONE_AND_A_HALF_MINUTES = 90;
    public static final int ONE_MINUTE = 60;
    public static final int THIRTY_SECONDS = 30;

    /**
     * Longer durations, also in seconds, in five-minute steps from 15 to 60 minutes:
     * FIFTEEN_MINUTES is 15 x 60 = 900 and SIXTY_MINUTES is 3600. TEN_MINUTES and FIVE_MINUTES
     * come after them, so the block is not sorted by value.
     */
    public static final int FIFTEEN_MINUTES = 900;
    public static final int TWENTY_MINUTES = 1200;
    public static final int TWENTYFIVE_MINUTES = 1500;
    public static final int THIRTY_MINUTES = 1800;
    public static final int THIRTYFIVE_MINUTES = 2100;
    public static final int FOURTY_MINUTES = 2400;
    public static final int FOURTYFIVE_MINUTES = 2700;
    public static final int FIFTY_MINUTES = 3000;
    public static final int FIFTYFIVE_MINUTES = 3300;
    public static final int SIXTY_MINUTES = 3600;
    public static final int TEN_MINUTES = 600;
    public static final int FIVE_MINUTES = 300;

    /**
     * One day in milliseconds is 24 x 60 x 60 x 1000 = 86,400,000. It is declared long so that
     * sums with millisecond timestamps stay in long arithmetic.
     */
    public static final long ONE_DAY = 86400000L;
    /**
     * These are plain counts whose names carry no unit. A change here reaches every place that
     * reads them, whatever they measure there.
     */
    public static final int THIRTY = 30;
    /**
     * Exhaustion levels form a scale from 1 to 5. Nothing below 1 or above 5 is defined.
     */
    public static final int EXHAUSTION_LEVEL_1 = 1;
    public static final int EXHAUSTION_LEVEL_2 = 2;
    public static final int EXHAUSTION_LEVEL_3 = 3;
    public static final int EXHAUSTION_LEVEL_4 = 4;
    public static final int EXHAUSTION_LEVEL_5 = 5;
    public static final int SIXTY = 60;
    public static final int FORTY_FIVE = 45;
    public static final int FIFTEEN = 15;

    // ********** Date information
    public static final long YEAR_MILLISONCONDS = 31556952000L;
    // These are number of days
    public static final int WEEK = 7;
    /**
     * MONTH and YEAR count days. At 365 days, YEAR is 365 x 86,400,000 = 31,536,000,000 ms, which
     * is 20,952,000 ms (about 5.8 hours) short of YEAR_MILLISONCONDS above. That gap exists
     * because YEAR_MILLISONCONDS equals 365.2425 x 86,400,000 = 31,556,952,000.
     */
    public static final int MONTH = 30;
    public static final int YEAR = 365;

    /**
     * These are text tags for 1, 3, 6 and 12 month periods. Unlike MONTH they are string keys, not
     * day counts, so no length can be computed from them.
     */
    public static final String MONTH_1 = "month_1";
    public static final String MONTH_3 = "month_3";
    public static final String MONTH_6 = "month_6";
    public static final String MONTH_12 = "month_12";

    // ********** Percentage limits
    public static final int INCLINE_MAX_VALUE = 15;

    // ********** Enum for the view holder onBindViewHolder actions.
    public static final int ACTION_FIRST_LOAD = 0x00; // initial load
    /**
     * ACTION_FIRST_LOAD is 0 and ACTION_UPDATE is 1. The same numbers are reused by the launch and
     * saving actions below, so only the call they are passed with gives them meaning.
     */
    public static final int ACTION_UPDATE = 0x01; // just want to update the item

    // ********** Enum for the recycler launch action when launch a new item
    public static final int ACTION_LOAD_MAIN = 0;
    /**
     * Launch actions run from 0 (ACTION_LOAD_MAIN) to 7 without gaps.
     */
    public static final int ACTION_LOAD_SHARED_RUNS = 1;
    public static final int ACTION_LOAD_HISTORY = 2;
    public static final int ACTION_LOAD_PROFILE = 3;
    public static final int ACTION_LOAD_RUN = 4;
    public static final int ACTION_EDIT_RUN = 5;
    public static final int ACTION_GET_STEPS = 6;
    public static final int ACTION_LOAD_NEWS = 7;

    // ********** Argument keys for lists
    public static final String ARG_ALL_RUN_LIST = "argAllRunList";
    /**
     * Each list key is a different string, so several lists can travel in one Bundle without a
     * later put overwriting an earlier one.
     */
    public static final String ARG_FAV_RUN_LIST = "argFavRunList";
    public static final String ARG_SHARED_RUN_LIST = "argSharedRunList";
    public static final String ARG_DEFAULT_RUN_LIST = "argDefaultRunList";
    public static final String ARG_MY_RUN_LIST = "argMyRunList";
    public static final String ARG_TIPS_LIST = "argTipsList";
    public static final String ARG_STRETCHES_LIST = "argStretchesList";
    public static final String ARG_NEWS_LIST = "argNewsList";

    // Purchase states
    public static final int PURCHASED = 0;
    /**
     * Purchase states run from 0 to 2. Because PURCHASED is 0, an int field left at Java's default
     * of zero reads as purchased.
     */
    public static final int CANCELED = 1;
    public static final int PENDING = 2;

    // Enum for profile saving option
    public static final int ACTION_UPDATE_LIKE_STATUS = 0;
    /**
     * Saving actions run from 0 to 4. These numbers are also taken by the launch actions above and
     * by the RUN_STATUS values, so they only mean something alongside the call that carries them.
     */
    public static final int ACTION_SAVING_TO_MY_RUNS = 1;
    public static final int ACTION_SAVING_COMMENTS = 2;
    public static final int ACTION_SAVING_TO_FAV_RUNS = 3;
    public static final int ACTION_SHARED_TO_DATABASE = 4;

    // Used for sharing
    public static final String APP_HASH_TAG = "#RunWithTreadR";

    // Intent Extras and Result Intents
    public static final int RESULT_TREADR_PREMIUM = 10012;
    /**
     * Of the codes here, only REQUEST_SETTINGS at 2 is small. The RESULT_ codes, together with the
     * sign-in and permission codes at the top of the class, fill 10007 to 10016 with each number
     * used exactly once.
     */
    public static final int RESULT_TREADR_SALE = 10016;
    public static final int RESULT_SETTINGS = 10009;
    public static final int REQUEST_SETTINGS = 2;
    public static final int RESULT_RUN_COMPLETE = 10010;
    public static final int RESULT_USER_UPDATED = 10008;
    public static final int RESULT_PROFILE_IMAGE = 10007;
    public static final int RESULT_STEP_COUNTER_REQUEST = 10011;
    public static final String EXTRA_RUN_ACTIVITY_INTENT = "runActivityIntent";
    public static final String EXTRA_NOTIFICATION_DESC = "extraNotificationDesc";
    public static final String EXTRA_NOTIFICATION_TITLE = "extraNotificationTitle";
    public static final String TRAINER_VOICE_AUDIO = "trainerVoiceAudio";
    /**
     * Keys come in pairs with a _DEFAULT beside them, and the default has the type the stored
     * value must have. That type is boolean for this key and for ADJUST_SEGMENT_PREF, and int for
     * the volume and the voice selection.
     */
    public static final boolean TRAINER_VOICE_AUDIO_DEFAULT = true;
    public static final String ADJUST_SEGMENT_PREF = "adjustSegmentRef";
    public static final boolean ADJUST_SEGMENT_PREF_DEFAULT = true;
    public static final String TRAINER_VOICE_VOLUME = "trainerVoiceVolume"; //stored as percentage
    /**
     * This is 65 on a 0 to 100 scale, so the trainer voice starts at 65 percent. Values outside 0
     * to 100 do not fit that scale.
     */
    public static final int TRAINER_VOICE_VOLUME_DEFAULT = 65;
    public static final String TRAINER_VOICE_SELECTION = "trainerVoiceSelection";
    /**
     * The default selection of 0 equals VOICE_DEFAULT_MALE among the trainer voice selections
     * further down.
     */
    public static final int TRAINER_VOICE_SELECTION_DEFAULT = 0;
    public static final String TRAINER_VOICE_SELECTION_ORIGINAL = "trainerVoiceSelectionOriginal";
    /**
     * All three sample defaults below are 85, the same number as VOICE_SAMPLE_PICK_ME among the
     * trainer voice numbers. So the same sample number is the starting choice for the male, female
     * and additional voices.
     */
    public static final String VOICE_SAMPLE_FILE_MALE = "voiceSampleFileMale";
    public static final int VOICE_SAMPLE_FILE_MALE_DEFAULT = 85; //file number not position in array
    public static final String VOICE_SAMPLE_FILE_FEMALE = "voiceSampleFileFemale";
    public static final int VOICE_SAMPLE_FILE_FEMALE_DEFAULT = 85; //file number not position in array
    public static final String VOICE_SAMPLE_FILE_ADDITIONAL = "voiceSampleFileAdditional";
    public static final int VOICE_SAMPLE_FILE_ADDITIONAL_DEFAULT = 85; //file number not position in array
    public static final String TRAINER_VOICE_ADDITIONAL_SELECTION = "trainerVoiceAdditionalSelection";
    public static final String EXTRA_ADDITIONAL_VOICE = "extraAdditionalVoice";
    /**
     * With nothing stored, no additional voice is assumed.
     */
    public static final boolean EXTRA_ADDITIONAL_VOICE_DEFAULT = false;

    // Shared Preferences
    public final static String INTRO_COMPLETE = "introComplete";
    /**
     * Each intro stage has its own key, so marking one stage complete leaves the other unchanged.
     */
    public final static String INTRO_2_COMPLETE = "intro2Complete";
    public final static String INTERNAL_NOTIFICATION_DISPLAYED_DATE = "internalNotificationDisplayedDate";
    public final static String REQUESTED_FROM_PHONE = "requestedFromPhone";
    public final static String USER = "user";
    public final static String WEIGHT_CHANGED = "weightChanged";
    /**
     * The default is false. The companion WEIGHT_CHANGED_EXPIRY_DATE key holds the string
     * weightChangedDate, so stored data is found by that string, not by the constant's name.
     */
    public final static boolean WEIGHT_CHANGED_DEFUALT = false;
    public final static String WEIGHT_CHANGED_EXPIRY_DATE = "weightChangedDate";
    public final static String REGISTRATION_DATE = "registrationDate";

    // Promo video url
    public final static String PROMO_VIDEO_URL_DEFAULT = "https://youtu.be/exampleVideoId";

    // Defaults
    public final static String UPDATE_RUN = "updateRun";
    /**
     * UPDATE_RUN defaults to false, and UPDATE_RUN_ID is its companion key.
     */
    public final static boolean UPDATE_RUN_DEFUALT = false;
    public final static String UPDATE_RUN_ID = "updateRunId";
    public final static int NOTIFICATION_TIME_FRAME = 5;

    // Images
    public final static String SOCIAL_MEDIA_SHARE_URL_BASE = "http://devstudio.example/fitnessapp/images/promo/";

    // Run Strides
    public final static String RUN_STRIDE = "runStride";
    /**
     * Strides are 1 for walk, 2 for jog and 3 for run, so RUN_STRIDE_DEFAULT of 2 selects jog. The
     * default pace tables below have one set of values per stride.
     */
    public final static int RUN_STRIDE_WALK = 0x01;
    public final static int RUN_STRIDE_JOG = 0x02;
    public final static int RUN_STRIDE_RUN = 0x03;
    public final static int RUN_STRIDE_DEFAULT = 2;
    /**
     * This is the default for THEME_PREFERENCE, which is declared further down under Settings.
     */
    public static final int THEME_PREFERENCE_DEFAULT = 2;

    // Run List Queries
    public static final int SHARED_RUNS_SORTER_PREF_DEFAULT = 3;
    /**
     * Sort options run from 0 to 3. The default of 3 set just above selects SORTER_TOP_RATINGS.
     */
    public static final int SORTER_RUN_NAME = 0;
    public static final int SORTER_AUTHOR = 1;
    public static final int SORTER_TOP_RUNS = 2;
    public static final int SORTER_TOP_RATINGS = 3;

    // Enum for Units of measurement
    public static final float DISTANCE_UNIT_PREF_DEFAULT = 3.0F;
    public static final long CALORIES_UNIT_PREF_DEFAULT = 300L; //300 calories
    public static final long STEP_UNIT_PREF_DEFAULT = 3000L; //3k steps

    /**
     * This key pairs with the float DISTANCE_UNIT_PREF_DEFAULT, while CALORIES_UNIT_PREF and
     * STEP_UNIT_PREF pair with long defaults. Each value must be written and read back with its
     * own type.
     */
    public static final String DISTANCE_UNIT_PREF = "distanceUnitPref";
    public static final String DISTANCE_PREF_MI = "distancePref";
    public final static boolean DISTANCE_PREF_DEFAULT = true; // true = miles or km but not meters
    public static final String WEIGHT_PREF_LB = "weightPref";
    public final static boolean WEIGHT_PREF_DEFAULT = true; // true = pounds or kg
    public static final String CALORIES_UNIT_PREF = "caloriesUnitPref";
    public static final String STEP_UNIT_PREF = "stepUnitPref";
    public static final String HEIGHT_PREF_FEET = "heightPref";
    public final static boolean HEIGHT_PREF_DEFAULT = true; // true = feet and inches or cm

    // Settings
    public static final String THEME_PREFERENCE = "themePreference";
    public static final String VOICE_INCLINE_REMINDER = "voiceInclineReminder";
    public static final boolean VOICE_INCLINE_REMINDER_DEFAULT = true;
    public static final String VOICE_PACE_REMINDER = "voicePaceReminder";
    public static final boolean VOICE_PACE_REMINDER_DEFAULT = true;
    /**
     * This value ends in an underscore, so it is a prefix: appending a suffix such as 3 gives
     * voice_random_3. It also uses underscores where the keys around it use camelCase, so the
     * string must be copied exactly. The random keys after it are complete keys.
     */
    public static final String VOICE_RANDOM = "voice_random_";
    public static final String VOICE_HALF_WAY_RANDOM = "voiceHalfWayRandom";
    public static final String VOICE_NEXT_RANDOM = "voiceNextRandom";
    public static final String VOICE_TIME_LEFT_RANDOM = "voiceTimeLeftRandom";
    public final static boolean POPUP_STEP_COUNTER_REMINDER_DEFAULT = true;
    public static final String POPUP_STEP_COUNTER_REMINDER = "popupStepCounterReminder";
    /**
     * Each kind of encouragement has its own key, so the fast, slow and last variants are stored
     * apart from the general one.
     */
    public static final String VOICE_ENCOURAGEMENT_RANDOM = "voiceEncouragementRandom";
    public static final String VOICE_ENCOURAGEMENT_FAST_RANDOM = "voiceEncouragementFastRandom";
    public static final String VOICE_ENCOURAGEMENT_SLOW_RANDOM = "voiceEncouragementSlowRandom";
    public static final String VOICE_ENCOURAGEMENT_LAST_RANDOM = "voiceEncouragementLastRandom";
    public static final String VOICE_RUN_SEGMENT_RANDOM = "voiceRunSegmentRandom";
    public static final String VOICE_START_RUN_RANDOM = "voiceStartRunRandom";
    public static final String VOICE_END_RUN_RANDOM = "voiceEndRunRandom";

    // Trainer voice selections
    public static final int VOICE_DEFAULT_MALE = 0;
    /**
     * Selections run from 0 to 2. TRAINER_VOICE_SELECTION_DEFAULT above is 0, which is the male
     * default.
     */
    public static final int VOICE_DEFAULT_FEMALE = 1;
    public static final int VOICE_ADDITIONAL = 2;

    // Trainer voice numbers
    public static final int VOICE_PACE_WARM_UP = 0;
    /**
     * Together, the trainer voice numbers cover every number from 0 to 101 exactly once, except
     * that VOICE_NUMBER_CONT and VOICE_NUMBER_END reuse 0 and 1. The pace clips take 0 to 5, one
     * below the matching RUN_PACE_ values.
     */
    public static final int VOICE_PACE_NICE_AND_STEADY = 1;
    public static final int VOICE_PACE_PICK_IT_UP = 2;
    public static final int VOICE_PACE_TO_THE_MAX = 3;
    public static final int VOICE_PACE_WALK_IT_OUT = 4;
    public static final int VOICE_PACE_COOL_DOWN = 5;
    public static final int VOICE_5_4_3_2_1 = 6;
    public static final int VOICE_ADJUST_INCLINE = 7;
    public static final int VOICE_ADJUST_SPEED = 8;
    /**
     * Spoken numbers come in two series. VOICE_NUMBER_n is 35 + n for n from 1 to 20, so
     * VOICE_NUMBER_7 is 42. VOICE_NUMBER_n_ is 10 + n for n from 0 to 25, counting VOICE_NUMBER_0
     * at 10, so VOICE_NUMBER_7_ is 17. Only the underscore series goes past 20.
     */
    public static final int VOICE_NUMBER_0 = 10;
    public static final int VOICE_NUMBER_1 = 36;
    public static final int VOICE_NUMBER_1_ = 11;
    public static final int VOICE_NUMBER_2 = 37;
    public static final int VOICE_NUMBER_2_ = 12;
    public static final int VOICE_NUMBER_3 = 38;
    public static final int VOICE_NUMBER_3_ = 13;
    public static final int VOICE_NUMBER_4 = 39;
    public static final int VOICE_NUMBER_4_ = 14;
    public static final int VOICE_NUMBER_5 = 40;
    public static final int VOICE_NUMBER_5_ = 15;
    public static final int VOICE_NUMBER_6 = 41;
    public static final int VOICE_NUMBER_6_ = 16;
    public static final int VOICE_NUMBER_7 = 42;
    public static final int VOICE_NUMBER_7_ = 17;
    public static final int VOICE_NUMBER_8 = 43;
    public static final int VOICE_NUMBER_8_ = 18;
    public static final int VOICE_NUMBER_9 = 44;
    public static final int VOICE_NUMBER_9_ = 19;
    public static final int VOICE_NUMBER_10 = 45;
    public static final int VOICE_NUMBER_10_ = 20;
    public static final int VOICE_NUMBER_11 = 46;
    public static final int VOICE_NUMBER_11_ = 21;
    public static final int VOICE_NUMBER_12 = 47;
    public static final int VOICE_NUMBER_12_ = 22;
    public static final int VOICE_NUMBER_13 = 48;
    public static final int VOICE_NUMBER_13_ = 23;
    public static final int VOICE_NUMBER_14 = 49;
    public static final int VOICE_NUMBER_14_ = 24;
    public static final int VOICE_NUMBER_15 = 50;
    public static final int VOICE_NUMBER_15_ = 25;
    public static final int VOICE_NUMBER_16 = 51;
    public static final int VOICE_NUMBER_16_ = 26;
    public static final int VOICE_NUMBER_17 = 52;
    public static final int VOICE_NUMBER_17_ = 27;
    public static final int VOICE_NUMBER_18 = 53;
    public static final int VOICE_NUMBER_18_ = 28;
    public static final int VOICE_NUMBER_19 = 54;
    public static final int VOICE_NUMBER_19_ = 29;
    public static final int VOICE_NUMBER_20 = 55;
    public static final int VOICE_NUMBER_20_ = 30;
    public static final int VOICE_NUMBER_21_ = 31;
    public static final int VOICE_NUMBER_22_ = 32;
    public static final int VOICE_NUMBER_23_ = 33;
    public static final int VOICE_NUMBER_24_ = 34;
    public static final int VOICE_NUMBER_25_ = 35;
    /**
     * CONT and END take 0 and 1, the same numbers as VOICE_PACE_WARM_UP and
     * VOICE_PACE_NICE_AND_STEADY, so a clip number of 0 or 1 alone does not say which clip is
     * meant.
     */
    public static final int VOICE_NUMBER_CONT = 0; //not in the same ascending order as the numbers above
    public static final int VOICE_NUMBER_END = 1;
    /**
     * Most encouragement clips sit between 60 and 70. VOICE_ENCOURAGE_KEEP_IT_UP is 59, however,
     * and the breathe and incline clips near the end of the block are 98 to 100, so the group is
     * not a single range.
     */
    public static final int VOICE_ENCOURAGE_U_CAN_DO_IT = 60;
    public static final int VOICE_ENCOURAGE_I_BELIEVE = 61;
    public static final int VOICE_ENCOURAGE_DOING_GREAT = 62;
    public static final int VOICE_ENCOURAGE_KEEP_IT_UP = 59;
    public static final int VOICE_ENCOURAGE_U_GOT_THIS = 63;
    /**
     * VOICE_POINT, at 9, is declared among the encouragements, but by number it sits with the low
     * pace and adjust clips.
     */
    public static final int VOICE_POINT = 9;
    public static final int VOICE_ENCOURAGE_ALMOST_DONE = 64;
    public static final int VOICE_ENCOURAGE_FINAL_PUSH = 65;
    public static final int VOICE_ENCOURAGE_HALF_WAY = 66;
    public static final int VOICE_ENCOURAGE_LOOKING_GOOD = 67;
    public static final int VOICE_ENCOURAGE_STAY_HYDRATED = 68;
    public static final int VOICE_ENCOURAGE_KEEP_BREATHING = 69;
    public static final int VOICE_ENCOURAGE_NICE_SPRINT = 70;
    /**
     * End-of-run clips run from 71 to 79 and start-of-run clips from 80 to 84, each without gaps.
     * A clip from either set can therefore be picked as its first number plus an offset smaller
     * than the set's size.
     */
    public static final int VOICE_END_RUN_GREAT_JOB = 71;
    public static final int VOICE_END_RUN_GREAT_RUN = 72;
    public static final int VOICE_END_RUN_GREAT_WORKOUT = 73;
    public static final int VOICE_END_RUN_CONGRATS_UR_FINISHED = 74;
    public static final int VOICE_END_RUN_CONGRATS_COMPLETED = 75;
    public static final int VOICE_END_RUN_ALL_DONE = 76;
    public static final int VOICE_END_RUN_WELL_DONE = 77;
    public static final int VOICE_END_RUN_AMAZING = 78;
    public static final int VOICE_END_RUN_DONT_FORGET_STRETCH = 79;
    public static final int VOICE_START_RUN_HERE_WE_GO = 80;
    public static final int VOICE_START_RUN_GET_READY = 81;
    public static final int VOICE_START_RUN_LETS_GET_STARTED = 82;
    public static final int VOICE_START_RUN_PUT_TUNES_ON = 83;
    public static final int VOICE_START_RUN_HAVE_A_GREAT_RUN = 84;
    /**
     * The two sample clips are 85 and 86. 85 is also the default sample number set in the
     * preference defaults above.
     */
    public static final int VOICE_SAMPLE_PICK_ME = 85;
    public static final int VOICE_SAMPLE_MY_VOICE_BEST = 86;
    /**
     * The up-next clips are 87 to 89 and the halfway clips are 90 to 92, each a contiguous run.
     */
    public static final int VOICE_NEXT_COMING_UP = 87;
    public static final int VOICE_NEXT_UP_NEXT = 88;
    public static final int VOICE_NEXT_NEXT_SEGMENT = 89;
    public static final int VOICE_HALF_WAY_HALF_WAY_DONE_RUN = 90;
    public static final int VOICE_HALF_WAY_RUN_IS_HALF_DONE = 91;
    public static final int VOICE_HALF_WAY_MADE_IT_HALF_WAY = 92;
    /**
     * The time-left phrases are 93 to 97. The short time-left clips sit apart: VOICE_TIME_LEFT_30,
     * _1 and _2 are 56 to 58, and VOICE_TIME_LEFT_30_SECONDS is 101.
     */
    public static final int VOICE_TIME_LEFT_FOR = 93;
    public static final int VOICE_TIME_LEFT_MINUTE = 94; // 1 minute left!
    public static final int VOICE_TIME_LEFT_MINUTES = 95; // X minutes left
    public static final int VOICE_TIME_LEFT_MINUTE_30_SECONDS = 96; // 1 Minute and 30 Seconds! Left
    public static final int VOICE_TIME_LEFT_MINUTES_30_SECONDS = 97; // X Minutes and 30 Seconds! Left
    public static final int VOICE_TIME_LEFT_1 = 57;
    public static final int VOICE_TIME_LEFT_2 = 58;
    public static final int VOICE_TIME_LEFT_30 = 56;
    public static final int VOICE_TIME_LEFT_30_SECONDS = 101;
    public static final int VOICE_ENCOURAGE_DONT_FORGET_TO_BREATHE = 98;
    public static final int VOICE_ENCOURAGE_READY_TO_ADD_INCLINE = 99;
    public static final int VOICE_ENCOURAGE_READY_TO_REMOVE_INCLINE = 100;

    // ********** Run Pace Values
    public static final int RUN_PACE_WARM_UP = 1;
    /**
     * Run paces are numbered 1 to 6, one higher than the matching VOICE_PACE_ clips:
     * RUN_PACE_PICK_IT_UP is 3 against VOICE_PACE_PICK_IT_UP at 2. Moving between the two sets is
     * therefore plus or minus one, with RUN_PACE_WALK_OUT pairing with VOICE_PACE_WALK_IT_OUT.
     */
    public static final int RUN_PACE_NICE_AND_STEADY = 2;
    public static final int RUN_PACE_PICK_IT_UP = 3;
    public static final int RUN_PACE_TO_THE_MAX = 4;
    public static final int RUN_PACE_WALK_OUT = 5;
    public static final int RUN_PACE_COOL_DOWN = 6;
    /**
     * These are default speeds for each pace and stride; no unit is stated. For each stride, warm
     * up, walk out and cool down share one value, and the four working paces rise in order.
     * Walking uses 2.5 for the easy paces and climbs 3.0, 3.5, 4.0 for the harder ones.
     */
    public static final float RUN_PACE_WARM_UP_WALK_DEFAULT = 2.5f;
    public static final float RUN_PACE_NICE_AND_STEADY_WALK_DEFAULT = 3.0f;
    public static final float RUN_PACE_PICK_IT_UP_WALK_DEFAULT = 3.5f;
    public static final float RUN_PACE_TO_THE_MAX_WALK_DEFAULT = 4.0f;
    public static final float RUN_PACE_WALK_OUT_WALK_DEFAULT = 2.5f;
    public static final float RUN_PACE_COOL_DOWN_WALK_DEFAULT = 2.5f;
    /**
     * The jog defaults climb 5, 6.5, 7.5 after a 3.5 warm up, which is the same easy-pace value
     * the run stride uses below.
     */
    public static final float RUN_PACE_WARM_UP_JOG_DEFAULT = 3.5f;
    public static final float RUN_PACE_NICE_AND_STEADY_JOG_DEFAULT = 5f;
    public static final float RUN_PACE_PICK_IT_UP_JOG_DEFAULT = 6.5f;
    public static final float RUN_PACE_TO_THE_MAX_JOG_DEFAULT = 7.5f;
    public static final float RUN_PACE_WALK_OUT_JOG_DEFAULT = 3.5f;
    public static final float RUN_PACE_COOL_DOWN_JOG_DEFAULT = 3.5f;
    /**
     * The run stride tops out at 9, against 7.5 for jog and 4.0 for walk. Its middle paces, 6 and
     * 7.5, sit above the jog values for the same steps.
     */
    public static final float RUN_PACE_WARM_UP_RUN_DEFAULT = 3.5f;
    public static final float RUN_PACE_NICE_AND_STEADY_RUN_DEFAULT = 6f;
    public static final float RUN_PACE_PICK_IT_UP_RUN_DEFAULT = 7.5f;
    public static final float RUN_PACE_TO_THE_MAX_RUN_DEFAULT = 9f;
    public static final float RUN_PACE_WALK_OUT_RUN_DEFAULT = 3.5f;
    public static final float RUN_PACE_COOL_DOWN_RUN_DEFAULT = 3.5f;

    /**
     * The working paces climb in steps of 2: 5, 7, 9. Warm up, walk out and cool down all sit at
     * the lowest value, 3.
     */
    public static final int RUN_PACE_VALUE_WARM_UP = 3;
    public static final int RUN_PACE_VALUE_NICE_AND_STEADY = 5;
    public static final int RUN_PACE_VALUE_PICK_IT_UP = 7;
    public static final int RUN_PACE_VALUE_TO_THE_MAX = 9;
    public static final int RUN_PACE_VALUE_WALK_OUT = 3;
    public static final int RUN_PACE_VALUE_COOL_DOWN = 3;

    // ********** Run segment status
    public static final int RUN_STATUS_NORMAL = 0;
    /**
     * Segment status runs from 0 to 3. RUN_STATUS_NORMAL is 0, so a freshly created int array of
     * statuses starts with every segment at normal.
     */
    public static final int RUN_STATUS_RUNNING = 1;
    public static final int RUN_STATUS_SKIPPED = 2;
    public static final int RUN_STATUS_COMPLETE = 3;

    // ********** Run types
    public static final int RUN_TYPE_HILLS = 0x01;
    /**
     * Run types start at 1, so an int left at zero matches none of them.
     */
    public static final int RUN_TYPE_SPRINTS = 0x02;
    public static final int RUN_TYPE_DISTANCE = 0x03;
    public static final int RUN_TYPE_MIXED = 0x04;

    // ********** Enums for referencing items in an Array
    public static final int BADGE_RUNS = 0;
    /**
     * These are array positions 0 to 3, so any array indexed by them needs at least four entries.
     */
    public static final int BADGE_DISTANCE = 1;
    public static final int BADGE_CALORIES = 2;
    public static final int BADGE_STEPS = 3;

    // ********** Notification alarm
    public final static String IS_NOTIFICATION_ALARM_SET = "isNotificationAlarmSet";
    /**
     * Both alarm keys are flags kept by name. NOTIFICATION_ALARM_DURATION below is a length of
     * time, not a key.
     */
    public final static String IS_FRAGMENT_ACTIVE = "isFragmentActive";
    /**
     * 12 x 60 x 60 x 1000 = 43,200,000 ms, exactly half of ONE_DAY.
     */
    public final static long NOTIFICATION_ALARM_DURATION = 43200000L; // 12 hours

    // ********** Social Media URLs
    public final static String FACEBOOK_URL = "https://www.facebook.com/ExampleFitnessApp/";
    public final static String TWITTER_URL = "https://twitter.com/ExampleFitnessApp/";
    public final static String INSTAGRAM_URL = "https://www.instagram.com/ExampleFitnessApp/";
    public final static String SPOTIFY_URL = "https://open.spotify.com/user/exampleuser";

    // ********** Treadr URLs
    public final static String TREADR_URL = "https://www.fitnessapp.example";
    public final static String TREADR_EMAIL = "support@fitnessapp.example";
    public final static String TROUBLE_SHOOTING_URL = "http://www.devstudio.example/fitnessapp/troubleshooting.html";
    public final static String TERMS_CONDITIONS_URL = "http://www.devstudio.example/fitnessapp/termsconditions.html";

    // ********** Play Store links
    public final static String PROMO_CODE_DEEP_LINK = "https://play.google.com/redeem?code=";
    /**
     * PROMO_CODE_DEEP_LINK above ends with code=, so it is complete only once a promo code is
     * appended. This subscriptions link needs nothing appended.
     */
    public final static String SUBSCRIPTIONS_DEEP_LINK = "http://play.google.com/store/account/subscriptions";

    // ********** INTENTS and MESSAGES
    public static final String ACTION_DISPLAY_TREADRIZE_UPGRADE = "actionDisplayTreadRizeUpgrade";
    /**
     * Action strings are plain words with no package prefix. Sender and receiver must use the same
     * constant, because matching is on the exact string.
     */
    public static final String ACTION_STOP_RUN = "actionStopRun";
    public static final String ACTION_ADJUST_VOLUME = "actionAdjustVolume";
    public static final String ACTION_CHECK_PERMISSIONS = "actionCheckPermissions";
    public static final String ACTION_CHECK_NOTIFICATIONS = "actionCheckNotifications";
    public static final String ACTION_SET_NOTIFICATION_ALARM = "actionSetNotificationAlarm";
    public static final String ACTION_START_SERVICE = "actionStartService";
    public static final String ACTION_STOP_SERVICE = "actionStopService";
    /**
     * ACTION_DISPLAY_POLL and the next two have values without the action prefix the other strings
     * carry, so match them by constant, not by any pattern in the text.
     */
    public static final String ACTION_DISPLAY_POLL = "displayPoll";
    public static final String ACTION_DISPLAY_NOTIFICATION_DIALOG = "displayNotificationDialog";
    public static final String ACTION_DISPLAY_REWARDS_VIDEO = "displayRewardsVideo";
    public static final String ACTION_PURCHASE_VOICE = "actionPurchaseVoice";
    public static final String ACTION_PAUSE_PLAYER = "actionPausePlayer";
    public static final String ACTION_RESUME_PLAYER = "actionResumePlayer";
    public static final String ACTION_STOP_PLAYER = "actionStopPlayer";
    public static final String ACTION_PLAY_TRAINER = "actionPlayTrainer";
    public static final String ACTION_RESULT_GOOGLE_FIT_PERMISSION = "actionResultGoogleFitPermission";
    /**
     * With nothing stored, the fitness-data permission is taken as not granted.
     */
    public static final boolean ACTION_RESULT_GOOGLE_FIT_PERMISSION_DEFAULT = false;
    public static final String ACTION_CHECK_GOOGLE_FIT_PERMISSION = "actionCheckGoogleFitPermission";
    public static final String ACTION_REQUEST_GOOGLE_FIT_PERMISSION = "actionRequestGoogleFitPermission";
    public static final String ACTION_VERIFY_VOICE_PURCHASES = "actionVerifyVoicePurchases";
    public static final String ACTION_UPDATE_NOTIFICATION = "actionUpdateNotification";
    public static final String ACTION_REQUEST_STEPS = "actionRequestSteps";
    public static final String ACTION_RESULT_STEPS = "actionResultSteps";
    /**
     * Heart rate has start, stop and result strings. Steps have only request and result, so there
     * is no stop action for them.
     */
    public static final String ACTION_REQUEST_HEART_RATE = "actionRequestHeartRate";
    public static final String ACTION_REQUEST_HEART_RATE_STOP = "actionRequestHeartRateStop";
    public static final String ACTION_RESULT_HEART_RATE = "actionResultHeartRate";

    // ********** Watch Related
    // Phone app capability name
    public static final String CAPABILITY_PHONE_APP = "verify_remote_example_phone_app";

    // Wear app capability name
    public static final String CAPABILITY_WEAR_APP = "verify_remote_example_wear_app";
    /**
     * The two paths are distinct, one for each side, and both begin with a slash.
     */
    public static final String WEAR_OS_PHONE_PATH = "/wear_os_phone_path";
    public static final String WEAR_OS_WEAR_PATH = "/wear_os_wear_path";
    public final static String WEAR_DEVICE_PRESENT = "wearDevicePresent";
    /**
     * With nothing stored, a wear device is taken as absent and its app as not installed, and the
     * build key reads as the text in WEAR_DEVICE_BUILD_DEFAULT.
     */
    public final static boolean WEAR_DEVICE_PRESENT_DEFAULT = false;
    public final static String WEAR_DEVICE_APP_INSTALLED = "wearDeviceAppInstalled";
    public final static boolean WEAR_DEVICE_APP_INSTALLED_DEFAULT = false;
    public final static String WEAR_DEVICE_BUILD = "wearDeviceBuild";
    public final static String WEAR_DEVICE_BUILD_DEFAULT = "No Wear Devices";

    // ********** Notification Channel Arrays
    public final static String NOTIFICATIONS_NEWS = "notificationsNews";
    /**
     * All four notification topics default to on, matching the four CHANNEL_ numbers near the top
     * of the class.
     */
    public final static boolean NOTIFICATIONS_NEWS_DEFAULT = true;
    public final static String NOTIFICATIONS_PROMOTIONS = "notificationsPromotions";
    public final static boolean NOTIFICATIONS_PROMOTIONS_DEFAULT = true;
    public final static String NOTIFICATIONS_NEW_RUNS = "notificationsNewRuns";
    public final static boolean NOTIFICATIONS_NEW_RUNS_DEFAULT = true;
    public final static String NOTIFICATIONS_REMINDERS = "notificationsReminders";
    public final static boolean NOTIFICATIONS_REMINDERS_DEFAULT = true;

    //********** NAMES ************
    public final static String APP_NAME = "TreadR";
    /**
     * PROFILE_PHOTO is a whole name. PROFILE_PHOTO_PREFIX ends in an underscore, so it is
     * completed by appending a suffix.
     */
    public final static String PROFILE_PHOTO ="profilePhoto";
    public final static String PROFILE_PHOTO_PREFIX ="profilePhoto_";
    /**
     * This is a prefix ending in an underscore, so appending a suffix gives a distinct key for
     * each item.
     */
    public final static String PROMO_CODE_NOTI_ = "promoCodeNoti_";
    public final static String APP_OPENED_NOTIFICATION = "appOpenedNotification";
    public final static String APP_OPENED_NOTIFICATION_ID = "appOpenedNotificationId";
    /**
     * This default of 200000 is far above the foreground ids 10189 and 10190, so a notification
     * posted under it does not replace either of them.
     */
    public final static int APP_OPENED_NOTIFICATION_ID_DEFAULT = 200000;
    public final static String WORKOUT_TIME_LEFT = "workoutTimeLeft";
    public final static String WORKOUT_START_TIME = "workoutStartTime";
    public final static String NOTIFICATIONS_DISPLAYED = "notificationsDisplayed";
    public final static String APP_OPENED_DATE = "appOpenedDate";
    public final static String HEART_RATE = "heartRate";
    /**
     * Heart rate is on by default, and its time frame defaults to 15, while steps, distance and
     * calories default to 7.
     */
    public final static boolean HEART_RATE_DEFAULT = true;
    public final static String HEART_RATE_TIME_FRAME = "heartRateTimeFrame";
    public final static int HEART_RATE_TIME_FRAME_DEFAULT = 15;
    public final static String RATING_LEFT = "ratingLeft";
    public final static String POPUP_ASK_WHO_RUN_WITH = "popupAskWhoRunWith";
    /**
     * With nothing stored, the who-do-you-run-with prompt is shown.
     */
    public final static boolean POPUP_ASK_WHO_RUN_WITH_DEFAULT = true;
    public final static String IS_REGISTERING_USER = "isRegisteringUser";

    // ********** OTHER KEYS ************
    public final static String PAGE_LOADED = "pageLoaded_";
    /**
     * Both subscription keys, like PAGE_LOADED above them, end in an underscore and are completed
     * by appending a suffix.
     */
    public final static String SUBSCRIPTION_ENDED_ = "subscriptionEnded_";
    public final static String SUBSCRIPTION_CANCELLATION_ = "subscriptionCancellation_";

    // Used in the main recycler card info
    public final static String ANIMATE_CHART = "animateChart";
    public final static String CURRENT_PAGE = "currentPage";

    // ********** NEWS VALUES
    public static final int PAGE_MAIN_FRAGMENT = 0;
    /**
     * Pages are numbered 0, 1, 2, 4, 13 and 14, leaving 3 and 5 to 12 untaken. They are ids rather
     * than a contiguous range and cannot bound a loop.
     */
    public static final int PAGE_SHARED_RUNS_FRAGMENT = 1;
    public static final int PAGE_HISTORY_FRAGMENT = 2;
    public static final int PAGE_PROFILE_FRAGMENT = 4;
    public static final int PAGE_TREADRIZE = 13;
    public static final int PAGE_NEWS_FRAGMENT = 14;
    public final static String TREADRIZE_NUMBER = "treadRizeNumber";
    public final static String RELOAD_CARDS = "reloadCards";
    public final static String FITBIT_ACCESS_TOKEN = "fitBitAccessToken";
    public final static String FITBIT_ACCESS_TOKEN_EXPIRY = "fitBitAccessTokenExpiry";
    public final static String SHARED_PREF_NAME = "TreadR_Prefs"; //used for TreadR specific shared prefs
    /**
     * These hold counts of runs by name. The sorter key pairs with SHARED_RUNS_SORTER_PREF_DEFAULT
     * earlier in the class.
     */
    public final static String DEFAULT_RUNS_QTY = "defaultRunsQty";
    public final static String SHARED_RUNS_QTY = "sharedRunsQty";
    public final static String SHARED_RUNS_SORTER_PREF = "sharedRunsSorterPref";
    public final static String RUN_HISTORY_UPDATE = "runHistoryUpdate";
    public final static String MAIN_CARD_SELECTIONS = "mainCardTypes";
    /**
     * A comma-separated list of CARD_ numbers with no spaces. Splitting on commas and parsing each
     * piece gives the ids back; for example, the first entry 8 is CARD_WEEKLY_STATS and 22 is
     * CARD_LAST_RUN. Any card added here must be written as its CARD_ number.
     */
    public final static String MAIN_CARD_SELECTIONS_ALL = "8,27,28,7,6,14,17,15,4,5,22,9,10,16"; // Weekly Stats, Monthly Stats, Yearly Stats, Default Runs, Shared Runs, Prerun Stretches, Curated Tips, Postrun Stretches, MY_RUNS, FAV_RUNS, LAST_RUN, STEPS, DISTANCE, CALORIES
    /**
     * The default keeps the cards of MAIN_CARD_SELECTIONS_ALL in the same relative order: 8, then
     * 7, 6, 14, 17, 15. So every default card also appears in the full list.
     */
    public final static String MAIN_CARD_SELECTIONS_DEFAULT = "8,7,6,14,17,15"; // Weekly Stats, Default Runs, Shared Runs, Prerun Stretches,Curated Tips,Postrun Stretches
    public final static String PROFILE_CARD_SELECTIONS = "profileCardTypes";
    /**
     * Profile lists reuse the same CARD_ numbers. PROFILE_CARD_SELECTIONS_ALL is the main full
     * list without cards 7, 6, 14, 17 and 15, and the profile default keeps the order of its full
     * list.
     */
    public final static String PROFILE_CARD_SELECTIONS_DEFAULT = "8,4,5,9,10,16"; // Weekly Stats, MY_RUNS,FAV_RUNS,STEPS,DISTANCE,CALORIES,
    public final static String PROFILE_CARD_SELECTIONS_ALL = "8,27,28,4,5,22,9,10,16"; // Weekly Stats, Monthly Stats, Yearly Stats, MY_RUNS,FAV_RUNS,LAST_RUN,STEPS,DISTANCE,CALORIES,

    // ********** Fitbit
    public final static String CALLBACK_FITBIT = "fitbit-callback";
    /**
     * There are four scope paths, one per kind of data, all under the same activities/tracker/
     * prefix.
     */
    public final static String FITBIT_SCOPE_STEPS = "activities/tracker/steps";
    public final static String FITBIT_SCOPE_DISTANCE = "activities/tracker/distance";
    public final static String FITBIT_SCOPE_CALORIES = "activities/tracker/calories";
    public final static String FITBIT_SCOPE_HEART = "activities/tracker/heart";

    // ********** Import selections
    public final static String IMPORT_SELECT_ALL_STEPS = "importSelectAllSteps";
    /**
     * There are four import keys, one per kind of data, in the same order as the four scopes
     * above.
     */
    public final static String IMPORT_SELECT_ALL_DISTANCE = "importSelectAllDistance";
    public final static String IMPORT_SELECT_ALL_CALORIES = "importSelectAllCalories";
    public final static String IMPORT_SELECT_ALL_HEART_RATE = "importSelectAllHeartRate";

    // ********** Enumerations
    // User info gender strings
    public static final String GENDER = "gender";
    /**
     * Gender values are lowercase strings, and comparing them with String.equals is
     * case-sensitive. GENDER and FIELD_GENDER hold the same string.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_OTHER = "other";

    // Argument keys
    public static final String ARG_RUN_HISTORY = "argRunHistory";
    public static final String ARG_RUN = "argRun";
    public static final String ARG_ORIGINAL_RUN = "argOriginalRun";
    public static final String ARG_TRANSACTION_NAME = "argTransactionName";
    public static final String ARG_USER = "argUser";
    public static final String ARG_PAGE = "argPage";
    public static final String ARG_NOTIFICATION_DESC = "argNotificationDesc";
    public static final String ARG_NOTIFICATION_TITLE = "argNotificationTitle";
    public static final String ARG_NOTIFICATION = "argNotification";
    public static final String ARG_NEWS = "argNews";
    public static final String ARG_SALE = "argSale";
    public static final String ARG_PURCHASED_SKU = "argPurchasedSku";
    public static final String ARG_VOICE_SKU = "argVoiceSku";
    public static final String ARG_VOICES_ARRAYLIST = "argVoicesArrayList";
    public static final String ARG_TOP_SHARED_RUN_LIST = "argTopSharedRunList";
    /**
     * These two hold strings without the arg prefix their neighbours use. The string is the key,
     * not the constant's name.
     */
    public static final String ARG_IS_NEW_RUN = "isNewRun";
    public static final String ARG_IS_THE_SAME = "isRunTheSame";
    /**
     * Collection, document and field names must match data already stored. Renaming a string here
     * makes reads miss records written under the old name.
     */
    public static final String COLLECTION_TIPS = "collectionTips";
    public static final String COLLECTION_STRETCHES = "collectionStretches";
    public static final String COLLECTION_DEFAULT_RUNS = "collectionDefaultRuns";
    public static final String COLLECTION_MASTER = "collectionMaster";
    public static final String COLLECTION_SALES = "collectionSales";
    public static final String COLLECTION_NEWS = "collectionNews";
    public static final String COLLECTION_NOTIFICATIONS = "collectionNotifications";
    public static final String COLLECTION_VOICES = "collectionVoices";
    public static final String COLLECTION_RUNS = "collectionRuns";
    public static final String COLLECTION_REFERRALS = "collectionReferrals";
    public static final String COLLECTION_RUN_HISTORY = "collectionRunHistory";
    public static final String COLLECTION_USERS = "collectionUsers";
    public static final String COLLECTION_SHARED_RUNS = "collectionSharedRuns";
    public static final String DOCUMENT_SETTINGS = "settings";
    public static final String FIELD_STEP_GOAL = "stepGoal";
    public static final String FIELD_CALORIES_BURNED_GOAL = "caloriesBurnedGoal";
    public static final String FIELD_DISTANCE_GOAL = "distanceGoal";
    public static final String FIELD_USER_ID = "userId";
    /**
     * This is the same string as FIELD_USER_ID, so both constants address one field.
     */
    public static final String FIELD_USERID = "userId";
    public static final String FIELD_CREATOR_USER_ID = "creatorUserId";
    public static final String FIELD_CREATOR_NAME = "creatorName";
    public static final String FIELD_WEIGHT_DIFFERENCE = "weightDifference";
    public static final String FIELD_WEIGHT_ORIGINAL = "weightOriginal";
    public static final String FIELD_URL = "url";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_IS_DEFAULT_RUN = "defaultRun";
    public static final String FIELD_NEW_RUN = "newRun";
    public static final String FIELD_ISSUED = "issued";
    public static final String FIELD_STRETCH_TYPE = "stretchType";
    public static final String FIELD_STRETCH_URL = "stretchUrl";
    public static final String FIELD_STRETCH_DESCRIPTION = "description";
    public static final String FIELD_STRETCH_PHOTO = "stretchPhoto";
    public static final String FIELD_TIP_PHOTO = "tipPhoto";
    /**
     * This is the same string as FIELD_TITLE, so tips and other records read their title from one
     * field name.
     */
    public static final String FIELD_TIP_TITLE = "title";
    public static final String FIELD_TIP_TIP = "stretch"; //key differs from the field name
    public static final String FIELD_STEPS = "steps";
    public static final String FIELD_DISTANCE = "distance";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_IS_SHARED = "shared";
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_TIME_IN_SECONDS = "timeInSeconds";
    public static final String FIELD_SAMPLE_URL = "sampleUrl";
    public static final String FIELD_TYPES = "types";
    public static final String FIELD_DISPLAY_NAME = "displayName";
    public static final String FIELD_FIRST_NAME = "firstName";
    public static final String FIELD_LAST_NAME = "lastName";
    public static final String FIELD_BIRTHDAY = "birthday";
    public static final String FIELD_AGE = "age";
    public static final String FIELD_GENDER = "gender";
    public static final String FIELD_RUN_ID = "runId";
    public static final String FIELD_RUN_NAME = "runName";
    public static final String FIELD_RUN_SEGMENT_LIST = "runSegmentList";
    public static final String FIELD_SEGMENT_STATUS_LIST = "segmentStatusList";
    public static final String FIELD_RUN_HISTORY = "runHistoryList";
    public static final String FIELD_FAV_RUNS = "favRunsList";
    public static final String FIELD_MY_RUNS = "myRunsList";
    public static final String FIELD_LOGIN_LIST = "loginList";
    public static final String FIELD_PHOTO_URL = "photoUrl";
    public static final String FIELD_WORKOUT_STRIDE = "workoutStride";
    public static final String FIELD_PACE = "pace";
    public static final String FIELD_PURCHASE_TOKEN = "purchaseToken";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_PRICE = "price";
    public static final String FIELD_REFUND_LIST = "refundList";
    public static final String FIELD_PURCHASES_LIST = "purchasesList";
    public static final String FIELD_MY_REVIEW = "myReview";
    public static final String FIELD_REVIEW_LIST = "reviewList";
    public static final String FIELD_PROMO_CODE_LIST = "promoCodeList";
    public static final String FIELD_REFERRAL_EMAIL = "referralEmail";
    public static final String FIELD_REFERRAL_DATE = "referralDate";
    public static final String FIELD_RUN_QTY = "runQty";
    public static final String FIELD_FREE_RUN_QTY = "freeRunQty";
    public static final String FIELD_RETREADRIZE_INTERSTITIAL_QTY = "reTreadRizeInterstitialQty";
    public static final String FIELD_REGISTRATION_DATE = "registrationDate";
    public static final String FIELD_CALORIES_BURNED = "caloriesBurned";
    public static final String FIELD_CALORIES_BURNED_TOTAL = "caloriesBurnedTotal";
    public static final String FIELD_DISTANCE_TOTAL = "distanceTotal";
    public static final String FIELD_STEP_TOTAL = "stepTotal";
    public static final String FIELD_WEEKLY_STEP_TOTAL = "weeklyStepTotal";
    public static final String FIELD_WEEKLY_STEP_AVERAGE = "weeklyStepAverage";
    public static final String FIELD_ACTIVE_TIME_TOTAL = "activeTimeTotal";
    public static final String FIELD_COMPLETE_RUN_QTY = "completeRunQty";
    public static final String FIELD_TIME_RAN = "timesRan";
    public static final String FIELD_FREE_TREADRIZE_QTY = "freeTreadRizeQty";
    public static final String FIELD_TREADRIZE_QTY = "treadrizeQty";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_HEART_RATE_LIST = "heartRateList";
    public static final String FIELD_AGREED_TERMS = "agreedTerms";
    public static final String FIELD_PREMIUM_VOICE_SELECTION = "premiumVoiceSelection";
    public static final String FIELD_FREE_VOICE_SELECTIONS = "freeVoiceSelections";
    public static final String FIELD_PREMIUM_USER = "premiumUser";
    public static final String FIELD_SUB_DATE = "subscriptionDate";
    public static final String FIELD_SUB_SKU = "subscriptionSku";
    public static final String FIELD_SKU = "sku";
    public static final String FIELD_BADGE_LEVEL = "badgeLevel";
    public static final String DOCUMENT_UPGRADE_PROMPTS = "upgradePrompts";

    // Upgrade prompts
    public static final String UPGRADE_PROMPT_MSG = "upgradePromptMsg";
    /**
     * The prompt message and run count have camelCase keys, but the three image tags are
     * uppercase, so comparisons with them must match case exactly.
     */
    public static final String UPGRADE_PROMPT_RUN_QTY = "upgradePromptRunQty";
    public static final String UPGRADE_PROMPT_IMAGE_AD_FREE = "AD_FREE";
    public static final String UPGRADE_PROMPT_IMAGE_TREADRIZE = "TREADRIZE";
    public static final String UPGRADE_PROMPT_IMAGE_VOICES = "VOICES";

    // Intent extras
    public final static String EXTRA_VOLUME_UP = "extraVolumeUp";
    public final static String EXTRA_VOICE_FILE_LIST = "extraVoiceFileList";
    public final static String EXTRA_VOICE_FILE_LIST_URI = "extraVoiceFileListUri";
    public final static String ARG_RUN_POSITION = "runPosition";
    public final static String ARG_RUN_HISTORY_LIST = "argRunHistoryList";
    public final static String ARG_LAYOUT_MANAGER_STATE = "layoutManagerState";
    public static final String ARG_STATE_ARRAY = "stateArray";
    public final static String ARG_OBJECT_ARRAY_LIST = "objectArrayList";

    // Default height and weight
    public static final int HEIGHT_DEFAULT_IN_CM_ = 167;
    /**
     * 68 kg x 2.2046 is about 149.9 lb, so the kilogram and pound defaults describe the same
     * weight.
     */
    public static final int WEIGHT_DEFAULT_IN_KG = 68;
    /**
     * HEIGHT_DEFAULT_IN_FEET_ below holds feet, then inches. 5 ft 5 in is 65 x 2.54 = 165.1 cm,
     * not the 167 above, so the two height defaults are set separately rather than converted from
     * each other.
     */
    public static final int WEIGHT_DEFAULT_IN_LB = 150;
    public static final int[] HEIGHT_DEFAULT_IN_FEET_ = {5, 5}; // 5 feet, 5 inches

    // ********** File paths
    public static final File TREADR_FILE_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
            "ExampleDev/TreadR");
    /**
     * Unlike the literals above, these File objects are built when the class is first initialized,
     * by calling Environment.getExternalStorageDirectory(), and they keep that path from then on.
     * Reading a compile-time constant does not trigger that initialization, but reading either
     * path does. Both use the same parent and child, so they name one directory.
     */
    public static final File TREADR_INTERNAL_FILE_PATH = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath(), "ExampleDev/TreadR");

    // ********** ********** ********** Arrays ********** ********** **********

    // Heart rate zones by age
    public static final int[] HEART_RATE_ZONE_50 = {100, 98, 95, 93, 90, 88, 85, 83, 78, 75};
    /**
     * Each zone holds that percent of 220 minus the age at the same index of HEART_RATE_AGES,
     * rounded half up. For example, at index 1 the age is 25, 220 - 25 = 195, and 60 percent gives
     * 117. final fixes only the array reference, so the elements must be treated as read-only,
     * because a write would be seen by every reader.
     */
    public static final int[] HEART_RATE_ZONE_60 = {120, 117, 114, 111, 108, 105, 102, 99, 93, 90};
    public static final int[] HEART_RATE_ZONE_70 = {140, 137, 133, 130, 126, 123, 119, 116, 109, 105};
    public static final int[] HEART_RATE_ZONE_80 = {160, 156, 152, 148, 144, 140, 136, 132, 124, 120};
    public static final int[] HEART_RATE_ZONE_90 = {180, 176, 171, 167, 162, 158, 153, 149, 140, 135};
    public static final int[] HEART_RATE_ZONE_100 = {200, 195, 190, 185, 180, 175, 170, 165, 155, 150};
    /**
     * All six zone arrays and this one have ten entries, so one index selects an age and its zone
     * values together. Ages climb by 5 from 20 to 55, then jump to 65 and 70. So (age - 20) / 5
     * gives the right index only up to 55.
     */
    public static final int[] HEART_RATE_AGES = {20, 25, 30, 35, 40, 45, 50, 55, 65, 70};

}
