// Stand-in for Google Play services, which no package registry serves: a connection's outcome.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    /**
     * The stand-in client never fails, so there is nothing to resolve.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * With nothing to resolve, there is no activity to start.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
