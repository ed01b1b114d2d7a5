/*
 * Checks under Robolectric that the boot-completed broadcast puts the 12-hour notification check
 * back on the alarm. The broadcast starts NotificationService with the set-alarm action, and the
 * test runs that start itself. It then fires the alarm that was scheduled and expects a second
 * start of the same service, this time with the check action. The stored flag saying the alarm is
 * already set is written as true first, so the test shows that a stale flag does not stop the
 * alarm from being set again.
 */
package com.peltera.runwithtreadr.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A boot clears the alarms, so the boot broadcast sets the 12-hour check again. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void theBootBroadcastSetsTheAlarmThatStartsTheCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // an earlier start of the app had set the alarm, which the boot has cleared
        app.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).edit().putBoolean("isNotificationAlarmSet", true).commit();

        // Robolectric does not run started services by itself; it queues their intents, which the
        // test reads back with getNextStartedService and drives by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("actionSetNotificationAlarm", started.getAction());
        // create then startCommand is what makes the service handle the set-alarm action and
        // register the repeating alarm read below.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // INTERVAL_HALF_DAY is 12 hours, 43,200,000 ms, so this checks the repeat period and not
        // just that an alarm exists.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        TestSupport.idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());
        assertEquals("actionCheckNotifications", check.getAction());
    }
}
