/*
 * Sets up process-wide state when the app starts. It keeps the running Application object in a
 * static field for getInstance and installs MultiDex as soon as a base context is attached. On
 * Android 8.0 (API 26) and later it registers two notification channel groups and six channels,
 * each channel placed in one of the groups. The string constants supply the IDs for those
 * registrations. attachBaseContext runs before onCreate, so MultiDex is installed before the
 * channel setup or any other app code in onCreate runs.
 */
package com.peltera.runwithtreadr;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

/**
 * Custom application class that is used to create notification channels and groups.
 */
public class MyApplication extends Application {
    static {
        // A static initializer runs once, when the class is loaded and before any instance exists.
        // This switches on vector drawables referenced from resources for the whole process on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in onCreate and never cleared. getInstance returns null if it is called before the
     * framework has run onCreate.
     */
    private static MyApplication mInstance;
    public static final String NOTIFICATION_GROUP_SERVICES = "notificationGroupServices";
    public static final String NOTIFICATION_GROUP_UPDATES = "notificationGroupUpdates";
    /**
     * Channel IDs are the persistent keys the system stores user-changed channel settings under.
     * Changing one of these values registers a separate new channel instead of altering the
     * existing one.
     */
    public static final String NOTIFICATION_CHANNEL_WORKOUT_SERVICE = "notificationChannelWorkoutService";
    public static final String NOTIFICATION_CHANNEL_NOTIFICATION_SERVICE = "notificationChannelNotificationService";
    public static final String NOTIFICATION_CHANNEL_NEWS = "notificationChannelNews";
    public static final String NOTIFICATION_CHANNEL_PROMOTIONS = "notificationChannelPromotions";
    public static final String NOTIFICATION_CHANNEL_NEW_RUNS = "notificationChannelNewRuns";
    public static final String NOTIFICATION_CHANNEL_REMINDERS = "notificationChannelReminders";
    public static final String NOTIFICATION_CHANNEL_STEP = "notificationChannelStep";

    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is stored before the channel setup, so getInstance already works while the
        // rest of onCreate runs.
        mInstance = this;

        // Check if the version is Android Oreo and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel and NotificationChannelGroup exist only from API 26, so older
            // devices skip this call entirely.
            createNotificationChannels();// create the needed notification channels
        }
    }

    /**
     * Needed for MultiDex.
     * @param base base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must follow super.attachBaseContext, so the context is attached before the
        // secondary dex files are loaded. It also comes before onCreate, so those classes are
        // available from the very start of the app.
        MultiDex.install(this);
    }

    /**
     * Creates the notification channel groups and notification channels.
     */
    private void createNotificationChannels() {
        Log.d(TAG, "createNotificationChannels: ");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // notification groups
        NotificationChannelGroup groupServices = new NotificationChannelGroup(
                NOTIFICATION_GROUP_SERVICES, getString(R.string.services));
        // Both groups are registered before any channel, so the IDs passed to setGroup below
        // already name existing groups.
        notificationManager.createNotificationChannelGroup(groupServices);
        NotificationChannelGroup groupUpdates = new NotificationChannelGroup(
                NOTIFICATION_GROUP_UPDATES, getString(R.string.updates));
        notificationManager.createNotificationChannelGroup(groupUpdates);

        // notifications needed by services
        NotificationChannel channelWorkoutService = new NotificationChannel(
                NOTIFICATION_CHANNEL_WORKOUT_SERVICE,
                getString(R.string.active_workout),
                NotificationManager.IMPORTANCE_LOW
        );
        // IMPORTANCE_LOW gives the two service channels no sound. Vibration is also disabled for
        // them, so ongoing service notifications stay quiet.
        channelWorkoutService.setGroup(NOTIFICATION_GROUP_SERVICES);
        channelWorkoutService.setDescription(getString(R.string.workout_service));
        channelWorkoutService.enableLights(true);
        channelWorkoutService.setLightColor(getColor(R.color.colorPrimaryVariant));
        channelWorkoutService.enableVibration(false);
        // Calling this on every launch is harmless. For an existing ID the system updates only the
        // name and description, and keeps the stored importance, light and vibration settings.
        notificationManager.createNotificationChannel(channelWorkoutService);
        NotificationChannel channelNotificationService = new NotificationChannel(
                NOTIFICATION_CHANNEL_NOTIFICATION_SERVICE,
                getString(R.string.notifications),
                NotificationManager.IMPORTANCE_LOW
        );
        channelNotificationService.setGroup(NOTIFICATION_GROUP_SERVICES);
        channelNotificationService.setDescription(getString(R.string.notification_service));
        channelNotificationService.enableLights(true);
        channelNotificationService.setLightColor(getColor(R.color.colorPrimaryVariant));
        channelNotificationService.enableVibration(false);
        notificationManager.createNotificationChannel(channelNotificationService);

        // update notifications
        NotificationChannel channelNewsNotifications = new NotificationChannel(
                NOTIFICATION_CHANNEL_NEWS,
                getString(R.string.news),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // The four update channels use IMPORTANCE_DEFAULT, which allows sound, and they enable
        // vibration. They use colorSecondary for the light, where the service channels use
        // colorPrimaryVariant.
        channelNewsNotifications.setGroup(NOTIFICATION_GROUP_UPDATES);
        channelNewsNotifications.setDescription(getString(R.string.news));
        channelNewsNotifications.enableLights(true);
        channelNewsNotifications.setLightColor(getColor(R.color.colorSecondary));
        channelNewsNotifications.enableVibration(true);
        notificationManager.createNotificationChannel(channelNewsNotifications);
        NotificationChannel channelPromotionsNotifications = new NotificationChannel(
                NOTIFICATION_CHANNEL_PROMOTIONS,
                getString(R.string.promotions),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channelPromotionsNotifications.setGroup(NOTIFICATION_GROUP_UPDATES);
        channelPromotionsNotifications.setDescription(getString(R.string.promotions));
        channelPromotionsNotifications.enableLights(true);
        channelPromotionsNotifications.setLightColor(getColor(R.color.colorSecondary));
        channelPromotionsNotifications.enableVibration(true);
        notificationManager.createNotificationChannel(channelPromotionsNotifications);
        NotificationChannel channelNewRunsNotifications = new NotificationChannel(
                NOTIFICATION_CHANNEL_NEW_RUNS,
                getString(R.string.new_runs),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channelNewRunsNotifications.setGroup(NOTIFICATION_GROUP_UPDATES);
        channelNewRunsNotifications.setDescription(getString(R.string.new_runs));
        channelNewRunsNotifications.enableLights(true);
        channelNewRunsNotifications.setLightColor(getColor(R.color.colorSecondary));
        channelNewRunsNotifications.enableVibration(true);
        notificationManager.createNotificationChannel(channelNewRunsNotifications);
        NotificationChannel channelRemindersNotifications = new NotificationChannel(
                NOTIFICATION_CHANNEL_REMINDERS,
                getString(R.string.reminders),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channelRemindersNotifications.setGroup(NOTIFICATION_GROUP_UPDATES);
        channelRemindersNotifications.setDescription(getString(R.string.reminders));
        channelRemindersNotifications.enableLights(true);
        channelRemindersNotifications.setLightColor(getColor(R.color.colorSecondary));
        channelRemindersNotifications.enableVibration(true);
        notificationManager.createNotificationChannel(channelRemindersNotifications);
    }

    //getters
    public static synchronized MyApplication getInstance() {
        // Returns the object stored by onCreate.
        return mInstance;
    }

}
