/*
 * Keeps a location fix from Google Play services and attaches it to banner ads loaded into a
 * layout the caller gives. The constructor builds and connects a GoogleApiClient only when Play
 * services reports success. Once connected, onConnected asks for periodic location updates, and
 * onLocationChanged stores each fix in currentLocation. refreshAd clears the layout, adds a fresh
 * PublisherAdView with two banner sizes and a keyword extra, and sends the last stored fix, so a
 * fix only reaches ads requested after it arrives. stop disconnects the client, and the
 * MainActivity reference is used to start resolution of a failed connection.
 */
package com.norrirex.tornado;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class AdManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 30*60;
    /**
     * 1000 * 1800 gives 1,800,000 ms, thirty minutes between requested updates.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 20*60;
    /**
     * 1000 * 1200 gives 1,200,000 ms, the lower bound set on the constructor's request.
     */
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * Request code of the activity that resolves a failed connection.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    String adURL;
    /**
     * Written by onLocationChanged and read by refreshAd; until the first update arrives it is
     * null, and refreshAd only logs a warning and leaves its Location unfilled.
     */
    Location currentLocation = null;
    /**
     * Stays null when Play services is unavailable, which is why stop checks for null.
     */
    GoogleApiClient mLocationClient = null;
    LocationRequest mLocationRequest = null;

    private Context appContext;
    private MainActivity activity;
    /**
     * Layout and ad unit from the last two-argument refreshAd call, replayed by the no-argument
     * overload.
     */
    private ViewGroup adLayout;
    private String dfpAdUnitId;

    public AdManager(MainActivity context) {
        activity = context;
        appContext = context.getApplicationContext();

        boolean isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
        if (isGooglePlayServicesAvailable) {
            // connect() does not finish here; updates are requested only once onConnected runs.
            // The balanced request built below is replaced in onConnected before
            // requestLocationUpdates is called, so its 20-minute fastest interval is not what gets
            // registered.
            mLocationClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            //connect to play services for location request
            mLocationClient.connect();

            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create();
            // Use balanced power accuracy
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Set the update interval
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            // Set the fastest update interval
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        }
    }

    /**
     * Before any two-argument call adLayout is null, so removeAllViews throws, the catch logs it
     * and no ad loads.
     */
    public void refreshAd() {
        refreshAd(adLayout, dfpAdUnitId);
    }

    public void refreshAd(ViewGroup adLayout, String dfpAdUnitId) {
        this.adLayout = adLayout;
        this.dfpAdUnitId = dfpAdUnitId;

        // Every failure in this block ends in the log call below; the caller gets no signal that
        // the ad did not load.
        try {
            // Clear out any previous ad views
            adLayout.removeAllViews();
            adLayout.refreshDrawableState();
            // invalidate must run on the main thread; from any other thread postInvalidate queues
            // the redraw instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                adLayout.invalidate();
            } else {
                adLayout.postInvalidate();
            }

            //specify ad size in a generic way
            AdSize[] adSizes = new AdSize[2];
            // Offering both sizes lets the ad server fill the view with either a 300x50 or a
            // 320x50 banner.
            adSizes[0] = new AdSize(300, 50);
            adSizes[1] = new AdSize(320, 50);

            // Create an ad view
            PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdUnitId(dfpAdUnitId);
            adView.setAdSizes(adSizes);
            // A new view is made on each refresh, and the removeAllViews above has already dropped
            // the previous one.
            adLayout.addView(adView);

            Bundle extras = new Bundle();
            extras.putString("kw", "top_banner");

            Location mLocation = new Location("");
            if (currentLocation != null) {
                mLocation.setLatitude(currentLocation.getLatitude());
                mLocation.setLongitude(currentLocation.getLongitude());
                mLocation.setAccuracy(currentLocation.getAccuracy());
                Log.i("elnefenAd","Got location with lat = " + currentLocation.getLatitude() + " and long = " + currentLocation.getLongitude());
            } else {
                Log.w("elnefenAd","No location yet");
            }

            adView.loadAd(new PublisherAdRequest.Builder().setLocation(mLocation).addNetworkExtras(new AdMobExtras(extras)).build());
        } catch (Exception e) {
            Log.e("elnefenAd", "error refreshing ad: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("elnefenAd", "onConnectionFailed");
        // With a resolution, the user is asked to resolve it, and MainActivity connects again once
        // that succeeds. Without one, nothing retries and no location is ever received.
        if (connectionResult.hasResolution()) {
            Log.i("elnefenAd", "onConnectionFailed hasResolution");
            try {
                connectionResult.startResolutionForResult(activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (Exception e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.i("elnefenAd", "onConnectionFailed no Resolution");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("elnefenAd", "onConnected");
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 30 minutes
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // The request registered here is the high-accuracy one just built, with no fastest
        // interval, and each fix then arrives through onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
    }

    /**
     * No action is taken on suspension.
     */
    @Override
    public void onConnectionSuspended(int arg0) {
    }
    //stop connection to location client
    public void stop() {
        // Disconnect only a live client; a null client means Play services was missing at
        // construction.
        if (null != mLocationClient) {
            if (mLocationClient.isConnected()) {
                mLocationClient.disconnect();
            }
        }
    }

    /*
 * Called by Location Services if the location changes.
 */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("elnefenAd", "onLocationChanged");
        // Only stored: the ad already shown keeps its old request, and the next refreshAd picks
        // this fix up.
        currentLocation = location;
    }
}
