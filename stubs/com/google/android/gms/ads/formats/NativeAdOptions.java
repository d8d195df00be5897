package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' NativeAdOptions: only the AdChoices placement. */
public class NativeAdOptions {
    /**
     * Unlike the public class, no getter exposes this placement.
     */
    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {
        private int adChoicesPlacement;

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
