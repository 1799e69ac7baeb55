// Stand-in for FacebookCallback of the Facebook SDK (com.facebook.android:facebook-core); the real SDK isn't served here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
