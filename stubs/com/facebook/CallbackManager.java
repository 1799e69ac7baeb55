// Stand-in for CallbackManager of the Facebook SDK (com.facebook.android:facebook-core); the real SDK isn't served here.
// The stand-in's login opens no activity, so no activity result is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
