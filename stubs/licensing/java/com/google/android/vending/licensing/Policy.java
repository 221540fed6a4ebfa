// Stand-in for the Google Play Licensing library (LVL), which is not served on any registry: only what this app uses.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
