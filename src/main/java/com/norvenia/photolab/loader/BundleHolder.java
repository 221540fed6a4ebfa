/*
 * Base class whose lifecycle hooks and static state helpers do nothing; hasSavedState always
 * returns false.
 */
package com.norvenia.photolab.loader;

import android.os.Bundle;

public abstract class BundleHolder {

    public void onStart() {}

    public void onStop() {}

    public static void restoreState(Bundle bundle) {}

    public static boolean hasSavedState(Bundle bundle) { return false;}
}
