// Stand-in for Google Play services, which no package registry serves: fused location requests
// are handed on to Android's LocationManager (GPS for high accuracy, else the network provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {
        /**
         * Updates reach the listener while the client stays connected.
         */
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestLocationUpdates(provider, request.getInterval(), 0, new android.location.LocationListener() {
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) listener.onLocationChanged(location);
                }
            }, Looper.getMainLooper());
        }
    }
}
