// Stand-in for the Google Play Licensing library (LVL), which is not served on any registry: only what this app uses.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);
}
