// Stand-in for NativeAd of Google Mobile Ads (com.google.android.gms:play-services-ads): the
// native-ad API starts in 20.x, and the served 25.x needs a far newer SDK and the GMS closure.
// The stand-in AdLoader never loads one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
