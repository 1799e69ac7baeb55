/*
 * Initializes the OneSignal push SDK with the app id from the call; it answers false without
 * touching the SDK when no id is given, and true after initialization.
 */
package com.evdero.lines;

import android.app.Activity;

import com.onesignal.OneSignal;

public class FRVROneSignal {
    public static void init(JSCall c, Activity activity) {
        String appId = c.getString("appid", "");
        if (appId.isEmpty()) {
            c.done("result", false);
        } else {
            OneSignal.initWithContext(activity);
            OneSignal.setAppId(appId);
            c.done("result", true);
        }
    }
}
