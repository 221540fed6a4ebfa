/*
 * Receives the result of a LicenseGate check, true when licensed.
 */
package com.norvenia.photolab.utils;

public interface LicenseListener {
    void onLicenseChecked(boolean licensed);
}
