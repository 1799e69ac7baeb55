/*
 * Manages one shared GoogleApiClient for Play Games sign-in, which GooglePlayGameServices also
 * reads. initialize records the latest JSCall and activity, builds the client once, and connects.
 * Connection callbacks answer that latest call with "connected" or "failed", or start a sign-in
 * resolution whose outcome must come back through onActivityResult. onStart and onStop connect and
 * disconnect the client once initialize has built it.
 */
package com.evdero.lines;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GooglePlay {
    /**
     * Request code of the sign-in resolution, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Package-private so GooglePlayGameServices can check the connection.
     */
    static GoogleApiClient client = null;
    private static JSCall initCall = null;
    private static Activity signInActivity = null;

    public static void initialize(JSCall c, Activity activity) {
        // Overwritten on every initialize. The callbacks read these fields instead of captured
        // values, so callbacks built on the first call answer the newest call and resolve against
        // the newest activity.
        initCall = c;
        signInActivity = activity;
        if (client == null) {
            client = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            initCall.done("result", "connected");
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // Reconnects after a suspension, with no answer sent to script.
                            client.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            if (result.hasResolution()) {
                                try {
                                    // Opens the sign-in UI; its outcome arrives in
                                    // onActivityResult with RC_SIGN_IN.
                                    result.startResolutionForResult(signInActivity, RC_SIGN_IN);
                                } catch (IntentSender.SendIntentException e) {
                                    // If the resolution intent can't be sent, connecting is
                                    // retried, which can fail again and come back into this
                                    // listener.
                                    client.connect();
                                }
                            } else {
                                Log.e("Wrapper", "Google Play sign-in failed. Error code: " + result.getErrorCode());
                                initCall.done("result", "failed", "message", "Error code: " + result.getErrorCode());
                            }
                        }
                    })
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
        }
        // Connects on every initialize, for a new or an existing client.
        client.connect();
    }

    public static void onStart() {
        if (client != null) {
            client.connect();
        }
    }

    public static void onStop() {
        if (client != null) {
            client.disconnect();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                client.connect();
            } else {
                // A cancelled or failed sign-in answers "failed" with no message.
                initCall.done("result", "failed");
            }
        }
    }
}
