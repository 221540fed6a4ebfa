/*
 * BundleHolder subclass whose two static factories both return null rather than an instance.
 */
package com.norvenia.photolab.loader;

import android.content.Context;

public class NoOpStateProvider extends BundleHolder {
    public static NoOpStateProvider getInstance(Context c) {
        return null;
    }

    public static NoOpStateProvider getDefault() {
        return null;
    }
}
