// Stand-in for OneSignal of the OneSignal push SDK (com.onesignal:OneSignal); the real SDK isn't served here.
// Writes what it receives to the Android log, tag "OneSignal".
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public static void initWithContext(Context context) { Log.i("OneSignal", "initWithContext " + context.getPackageName()); }
    public static void setAppId(String appId) { Log.i("OneSignal", "setAppId " + appId); }
}
