/*
 * BundleHolder subclass whose two static factories both return null rather than an instance.
 */
package com.norvenia.photolab.loader;

import android.content.Context;

public class NoOpStateHolder extends BundleHolder {
    public static NoOpStateHolder getInstance(Context c) {
        return null;
    }

    public static NoOpStateHolder getDefault() {
        return null;
    }
}
