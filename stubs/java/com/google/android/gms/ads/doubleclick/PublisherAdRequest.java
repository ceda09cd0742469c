// Stand-in for the Google Mobile Ads SDK, which no package registry serves: an ad request's
// targeting, built and kept as given.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {
    private final Location location;
    private final AdMobExtras networkExtras;

    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        networkExtras = builder.networkExtras;
    }

    public Location getLocation() {
        return location;
    }

    public AdMobExtras getNetworkExtras() {
        return networkExtras;
    }

    public static final class Builder {
        private Location location;
        private AdMobExtras networkExtras;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /**
         * Each call replaces the extras kept before, and getNetworkExtras takes no class, unlike
         * the SDK, which keeps extras by class.
         */
        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            this.networkExtras = networkExtras;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
