// Stand-in for NativeAdOptions of Google Mobile Ads (com.google.android.gms:play-services-ads):
// the native-ad API starts in 20.x, and the served 25.x needs a far newer SDK and the GMS closure.
// The stand-in loader shows no ads, so the options only pass through.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
