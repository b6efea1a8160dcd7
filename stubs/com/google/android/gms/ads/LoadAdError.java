// Stand-in for LoadAdError of Google Mobile Ads (com.google.android.gms:play-services-ads): the
// native-ad API (package nativead) starts in 20.x, and the served 25.x needs a far newer SDK and
// the GMS closure. Describes why no ad was loaded.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
