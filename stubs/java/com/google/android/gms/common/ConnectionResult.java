// Stand-in for Google Play services, which no package registry serves: a connection's outcome.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    /**
     * The stand-in client never fails, so there is nothing to resolve.
     */
    public boolean hasResolution() {
        return false;
    }
}
