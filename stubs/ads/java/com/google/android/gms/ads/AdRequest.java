// Stand-in for Google Mobile Ads (play-services-ads), which is not served on any registry: only the members this app uses.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
