// Stand-in for Play services' ConnectionResult: a failed connection whose resolution is the
// sign-in screen, where the user chooses an account (GoogleApiClient.setSignedInPlayer).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.SIGN_IN";

    public boolean hasResolution() {
        return true;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(SIGN_IN_ACTION), requestCode);
    }
}
