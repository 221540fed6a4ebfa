/*
 * Answers a back press by calling the fragment's dismissSelection and returning its boolean result
 * unchanged as the consumeBackPress answer.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.activities.BackPressConsumer;

class BackPressHandler implements BackPressConsumer {
    final PhotoChooserFragment fragment;

    BackPressHandler(PhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean consumeBackPress() {
        return fragment.dismissSelection();
    }
}
