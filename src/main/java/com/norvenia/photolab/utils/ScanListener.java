/*
 * MediaScanner calls this once a scanned file has a content Uri.
 */
package com.norvenia.photolab.utils;

import android.net.Uri;

public interface ScanListener {
    void onScanned(String path, Uri uri);
}
