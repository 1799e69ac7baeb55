// Stand-in for FacebookSdk of the Facebook SDK (com.facebook.android:facebook-core); the real SDK isn't served here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {}
}
