/*
 * Sends the player to this app's store page. initialize reports whether any installed app handles
 * the market scheme. show uses that intent when it resolves, otherwise falls back to the store's
 * web page, and answers true once the activity is started.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GoogleRateGamePlugin {
    private static Intent storeIntent(Activity activity) {
        // Built from the running package name, so the page is always this app's own.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
    }

    public static void initialize(JSCall c, Activity activity) {
        c.done("result", storeIntent(activity).resolveActivity(activity.getPackageManager()) != null);
    }

    public static void show(JSCall c, Activity activity) {
        Intent intent = storeIntent(activity);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
        c.done("result", true);
    }
}
