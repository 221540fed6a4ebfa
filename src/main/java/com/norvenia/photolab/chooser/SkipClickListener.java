/*
 * Skip button handler that ends the banner wait at once by passing 0 remaining millis to
 * ResultProcessingFragment.
 */
package com.norvenia.photolab.chooser;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final ResultProcessingFragment fragment;

    SkipClickListener(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onCountdownTick(0);
    }
}
