/*
 * Builds a chooser that only passes its arguments to ChooserBase and adds no behaviour.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;

public class ChooserDefault extends ChooserBase {

    public ChooserDefault(Context context, boolean vertical) {
        super(context, vertical);
    }
}
