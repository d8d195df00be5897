package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for Google Mobile Ads' UnifiedNativeAd: the assets a loaded native ad carries. */
public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String store;
    private final String advertiser;
    private final NativeAd.Image icon;
    private final List<NativeAd.Image> images;

    /**
     * The public class is abstract and only the SDK creates its instances; this stub takes every
     * asset through a public constructor.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction, String store,
                           String advertiser, NativeAd.Image icon, List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.store = store;
        this.advertiser = advertiser;
        this.icon = icon;
        this.images = images;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getStore() {
        return store;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
