/*
 * Schedules local notifications with AlarmManager and posts them when the alarm fires.
 * scheduleLocalNotification packs code, title and message into a broadcast intent for Receiver,
 * uses the code's hashCode as request code, and records the code in private shared preferences.
 * cancelAllLocalNotifications rebuilds matching PendingIntents from those recorded codes to cancel
 * the alarms, then clears the record and every posted notification. Receiver builds the
 * notification, and tapping it opens MainActivity with the code under the NotificationCode extra.
 */
package com.evdero.lines;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

public class AndroidNotifications {
    /**
     * Extra key under which MainActivity receives the code of the tapped notification.
     */
    public static final String NotificationCode = "NotificationCode";
    private static final String CHANNEL = "notifications";
    /**
     * FLAG_UPDATE_CURRENT makes a reschedule with the same code replace the stored extras;
     * FLAG_IMMUTABLE stops the receiving side from altering the intent.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public static void requestPermissions(JSCall c, Activity activity) {
        // On API 33 and up without POST_NOTIFICATIONS, the system prompt is requested and false is
        // answered at once; this answer doesn't wait for the user's choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            c.done("result", false);
        } else {
            // Before API 24 areNotificationsEnabled doesn't exist, so true is assumed there.
            c.done("result", Build.VERSION.SDK_INT < Build.VERSION_CODES.N || ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled());
        }
    }

    public static void scheduleLocalNotification(JSCall c, Context context) {
        String code = c.getString("code", "");
        Intent intent = new Intent(context, Receiver.class)
                .putExtra("code", code)
                .putExtra("title", c.getString("title", ""))
                .putExtra("message", c.getString("message", ""));
        // The request code is code.hashCode(), so scheduling the same code again replaces the
        // earlier alarm instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(context, code.hashCode(), intent, FLAGS);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds: a delay of 5 fires 5000 ms later on the elapsed-realtime clock,
        // which keeps counting in sleep and wakes the device. From API 19, set is inexact, so
        // delivery may be deferred.
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + c.getLong("delay", 0) * 1000, operation);

        SharedPreferences preferences = context.getSharedPreferences("AndroidNotifications", Context.MODE_PRIVATE);
        // Copies the set because the one returned by getStringSet must not be modified in place.
        Set<String> codes = new HashSet<String>(preferences.getStringSet("codes", new HashSet<String>()));
        codes.add(code);
        preferences.edit().putStringSet("codes", codes).apply();
        c.done();
    }

    public static void cancelAllLocalNotifications(JSCall c, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AndroidNotifications", Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String code : preferences.getStringSet("codes", new HashSet<String>())) {
            // The cancel intent carries no extras but still matches the scheduled one, because
            // PendingIntent matching compares component and request code and ignores extras.
            alarms.cancel(PendingIntent.getBroadcast(context, code.hashCode(), new Intent(context, Receiver.class), FLAGS));
        }
        preferences.edit().remove("codes").apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        c.done();
    }

    /**
     * Broadcast target of the alarms; it turns the extras of a fired alarm into a visible
     * notification.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code serves as notification id and as request code of the tap intent, so a
            // second notification with the same code replaces the one shown.
            String code = intent.getStringExtra("code");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from API 26; creating an existing channel again only
                // refreshes its name, so doing it on every alarm is harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context, not from an activity.
            Intent open = new Intent(context, MainActivity.class)
                    .putExtra(NotificationCode, code)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setAutoCancel removes the notification when it is tapped.
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, code.hashCode(), open, FLAGS));
            manager.notify(code.hashCode(), builder.build());
        }
    }
}
