// Stand-in for the Google Mobile Ads SDK, which no package registry serves: a banner view that
// keeps its unit id, sizes and last request, and fetches and shows no ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
    private String adUnitId;
    private AdSize[] adSizes;
    private PublisherAdRequest request;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    /**
     * Takes the full width and the height of its first size, as a served banner would.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), adSizes == null ? 0 : (int) (adSizes[0].getHeight() * density));
    }

    public void loadAd(PublisherAdRequest request) {
        this.request = request;
    }

    public PublisherAdRequest getRequest() {
        return request;
    }
}
