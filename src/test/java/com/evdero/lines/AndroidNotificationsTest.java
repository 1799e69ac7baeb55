/*
 * Drives local notifications and the notification permission through the page bridge, checking the
 * system side with Robolectric shadows of AlarmManager, NotificationManager and the activity. The
 * first test schedules alarms and fires one by sending its PendingIntent. It then reads the posted
 * notification and opens the app from its content intent, checking that the localNotification
 * event reaches the page once per notification. Finally it cancels everything. The second test
 * flips the POST_NOTIFICATIONS grant and checks both the answer and whether a permission request
 * was made.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationsTest {

    @Test
    public void schedulesPostsOpensAndCancels() throws Exception {
        Bridge bridge = new Bridge();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before scheduling so trigger times can be checked exactly: the delay is in
        // seconds, so 60 becomes now + 60000 ms and 3600 becomes now + 3600000 ms.
        long now = SystemClock.elapsedRealtime();

        // Scheduling the code "old" a second time replaces this alarm rather than adding one,
        // which is why only two alarms remain after three schedule calls.
        bridge.send("androidnotifications.schedulelocalnotification", "code", "old", "title", "Old", "message", "-", "delay", 99);
        // A schedule call answers with exactly one result on its callback.
        assertEquals(1, bridge.send("androidnotifications.schedulelocalnotification", "code", "old", "title", "Daily", "message", "Come back", "delay", 60).size());
        bridge.send("androidnotifications.schedulelocalnotification", "code", "later", "title", "T", "message", "M", "delay", 3600);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The first alarm carries the 60-second delay of the replacement, so the 99-second one is
        // gone.
        assertEquals(now + 60000, scheduled.get(0).getTriggerAtMs());
        assertEquals(now + 3600000, scheduled.get(1).getTriggerAtMs());

        // Firing the alarm's PendingIntent by hand makes the app receive it as if the time had
        // come; results(0) then runs the main-looper work it queued, so the notification is posted
        // before it is read.
        scheduled.get(0).operation.send();
        bridge.results(0);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Title and text are those of the replacing call, not the first one.
        assertEquals("Daily", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The listener is registered before the activity opens, so that the launch can deliver the
        // event to the page.
        bridge.send("android.listenforevent", "event", "localNotification");
        // Launches a new activity with the exact Intent the notification would open, as a tap on
        // it would.
        ActivityController<MainActivity> opened =
                Robolectric.buildActivity(MainActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup();
        JSONObject event = bridge.results(0).get(0);
        assertEquals("localNotification", event.get("event"));
        assertEquals("old", event.get("code"));
        // Fired once per notification: not again on a later resume, but for a new one that reaches the open app.
        opened.pause().resume();
        assertTrue(bridge.results(0).isEmpty());
        // newIntent hands a fresh intent with the NotificationCode extra to the already open
        // activity, as when a notification is tapped while the app is showing; the event sent on
        // resume reports that code.
        opened.pause().newIntent(new Intent(app, MainActivity.class).putExtra(AndroidNotifications.NotificationCode, "later")).resume();
        assertEquals("later", bridge.results(0).get(0).get("code"));

        // Cancelling clears both the pending alarm and the notification already shown.
        bridge.send("androidnotifications.cancelalllocalnotifications");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void requestsPermission() throws Exception {
        Bridge bridge = new Bridge();
        Application app = RuntimeEnvironment.getApplication();

        // With the permission already granted the call answers true without asking, so no request
        // is recorded on the activity.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(true, bridge.send("androidnotifications.requestnotificationpermission").get(0).get("result"));
        assertNull(shadowOf(bridge.activity).getLastRequestedPermission());

        // When denied, the answer is false and a runtime request for POST_NOTIFICATIONS is made.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(false, bridge.send("androidnotifications.requestnotificationpermission").get(0).get("result"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(bridge.activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
