package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;

/**
 * Stand-in for Google Mobile Ads' AdLoader (the ad service is not served here): a load hands the
 * unified native ad listener, on the main thread, an ad with a headline, body, call to action,
 * advertiser, icon and one image, and no store.
 */
public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

    private AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
        this.adUnitId = adUnitId;
        this.onLoaded = onLoaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> onLoaded.onUnifiedNativeAdLoaded(new UnifiedNativeAd(
                "Ad " + adUnitId, "Native ad body", "Install", null, "Advertiser",
                new NativeAd.Image(new ColorDrawable(Color.BLUE)),
                Collections.singletonList(new NativeAd.Image(new ColorDrawable(Color.GRAY))))));
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        /** Loads here don't fail and the ad is never clicked, so the listener gets no call. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, onLoaded);
        }
    }
}
