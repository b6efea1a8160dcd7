// Stand-in for AdListener of Google Mobile Ads (com.google.android.gms:play-services-ads): the
// native-ad API (package nativead) starts in 20.x, and the served 25.x needs a far newer SDK and
// the GMS closure. The app overrides the callbacks it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
