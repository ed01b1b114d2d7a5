/*
 * Drives NotificationService the way the repeating alarm does and reads what it posts. setUp
 * stores one shared run, opens MainActivity for a registered runner and runs the queued set-alarm
 * start, so every test begins with the alarm in place. Each test then adds news, sales or runs to
 * the store and may shift the app's stored time stamps back with daysPass. It calls check() once
 * per simulated alarm and compares posted() after each one. check() and runStartedService both
 * pull the next queued service start, so each expects exactly one start of the named action to be
 * waiting.
 */
package com.peltera.runwithtreadr.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.LoginChooserActivity;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background check that the 12-hour alarm runs, and the tap on what it posts. The runner has signed in and opened the app, which set the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * The signed-in runner's address; a sale that lists it targets this runner.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        // This run is stored before the app opens, so the service already knows it; the tests add
        // later runs, such as r2, to get a new-run notification.
        TestSupport.put("collectionRuns/r1", sharedRun("r1"));
        TestSupport.startMain(TestSupport.registeredUser(EMAIL));
        // Opening MainActivity queued a set-alarm start of the service; running it here schedules
        // the alarm that check() fires.
        runStartedService("actionSetNotificationAlarm");
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarmManager().peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void newsAndANewSharedRunAreEachShownOnce() {
        // one notification a check: the news first, then the new run
        newsAndANewSharedRunAfterSixDays();
        check();
        // posted() sorts its entries, and the lists compared below rely on that order.
        // "notificationChannelNewRuns" sorts before "notificationChannelNews" because 'R' comes
        // before 's'.
        assertEquals(Collections.singletonList("notificationChannelNews: Spring update"), posted());
        check();
        assertEquals(Arrays.asList("notificationChannelNewRuns: " + app.getString(R.string.new_runs_),
                "notificationChannelNews: Spring update"), posted());
        // A third check finds nothing new, so the count stays at 2 and neither notification is
        // posted again.
        check();
        assertEquals(2, posted().size());
    }

    @Test
    public void tappingANotificationShowsItsMessageInTheApp() {
        newsAndANewSharedRunAfterSixDays();
        check();
        check();
        // the earlier of the two keeps its own message
        Notification posted = notificationManager().getNotification(7);

        // The tap's saved intent opens LoginChooserActivity. That activity then starts
        // MainActivity, which shows the news description, the title plus " text", in a dialog.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        LoginChooserActivity login = Robolectric.buildActivity(LoginChooserActivity.class, tap).setup().get();
        TestSupport.idle();
        Intent main = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Spring update text", message.getText().toString());
    }

    @Test
    public void aSaleForThisRunnerComesFirstWithoutAPrice() {
        TestSupport.put("collectionNews/n7", news(7, "Spring update"));
        // This sale targets another address, so it is not posted for the signed-in runner.
        TestSupport.put("collectionSales/s1", sale(501, "bob@example.com"));
        TestSupport.put("collectionSales/s2", sale(502, EMAIL));

        check();
        // Only the sale for this runner appears, even though news n7 is also waiting.
        assertEquals(Collections.singletonList("notificationChannelPromotions: Sale 502"), posted());
        // The template's $treadr_premium_monthly$ placeholder is replaced with nothing when no
        // price is available, which leaves the two spaces.
        assertEquals("Premium for  a month",
                notificationManager().getNotification(502).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // while the sale runs, it holds the place of the news
        check();
        // News n7 is still not posted on the second check.
        assertEquals(1, posted().size());
    }

    @Test
    public void aSwitchedOffChannelAndKnownRunsStaySilentTillAWeekAwayBringsAReminder() {
        // Turning off the news setting keeps n7 silent, and r1 is already known, so neither check
        // posts anything.
        prefs.edit().putBoolean("notificationsNews", false).commit();
        TestSupport.put("collectionNews/n7", news(7, "Spring update"));
        daysPass(6);
        check();
        check();
        assertEquals(0, posted().size());

        // With 6 + 2 = 8 days since the app was last opened, the next check posts a reminder; the
        // 6 days before were not enough.
        daysPass(2);
        check();
        List<String> reminder = posted();
        assertEquals(1, reminder.size());
        assertTrue(reminder.get(0).startsWith("notificationChannelReminders: "));
        check();
        // A further check posts no second reminder.
        assertEquals(reminder, posted());
    }

    private void newsAndANewSharedRunAfterSixDays() {
        TestSupport.put("collectionNews/n7", news(7, "Spring update"));
        TestSupport.put("collectionRuns/r2", sharedRun("r2"));
        daysPass(6);
    }

    /** What the alarm does every 12 hours: its broadcast starts the service, which runs a check. */
    private void check() {
        alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
        TestSupport.idle();
        runStartedService("actionCheckNotifications");
    }

    private void runStartedService(String action) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action, started.getAction());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        TestSupport.idle();
    }

    /** Moves the app's own time stamps (first start, last opened) back by some days. */
    private void daysPass(int days) {
        // Both keys must already exist. The assert makes the test fail outright if the service
        // stops writing either one, rather than shifting a missing 0 value.
        for (String key : new String[]{"appOpenedDate", "internalNotificationDisplayedDate"}) {
            assertTrue(prefs.contains(key));
            // days * DAY is computed as a long because DAY is long. For 6 days it subtracts
            // 518,400,000 ms.
            prefs.edit().putLong(key, prefs.getLong(key, 0) - days * DAY).commit();
        }
    }

    /** Posted notifications as "channel: title", sorted, the service's own one left out. */
    private List<String> posted() {
        List<String> posted = new ArrayList<>();
        for (Notification notification : notificationManager().getAllNotifications()) {
            // The service posts its own notification on this channel while it runs, so it is left
            // out of the comparison.
            if (!notification.getChannelId().equals("notificationChannelNotificationService")) {
                posted.add(notification.getChannelId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
        }
        Collections.sort(posted);
        return posted;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Run sharedRun(String runId) {
        // The run's author is not the signed-in runner, so the run counts as someone else's shared
        // run.
        return new Run(runId, "bob@example.com", "Bob", "Hills " + runId, null, 600, null, null, true, false, 0, 0);
    }

    private static News news(int id, String title) {
        News news = new News();
        news.setId(id);
        news.setTitle(title);
        news.setDescription(title + " text");
        news.setActive(true);
        news.setNotify(true);
        return news;
    }

    private static Sale sale(int notificationId, String email) {
        // notificationId serves as both the title's number and the id the notification is posted
        // under, which is how getNotification(502) finds it. The single-email list is the sale's
        // target, and "treadr_premium_monthly" is the product named in the template's placeholder.
        return new Sale("Sale " + notificationId, "Premium for $treadr_premium_monthly$ a month", "", "", 0, false,
                Collections.singletonList("treadr_premium_monthly"), Collections.singletonList(email), true, notificationId, true, 1);
    }
}
