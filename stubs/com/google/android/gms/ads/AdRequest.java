// Stand-in for AdRequest of Google Mobile Ads (com.google.android.gms:play-services-ads): the
// native-ad API (package nativead) starts in 20.x, and the served 25.x needs a far newer SDK and
// the GMS closure. A request carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
