/*
 * Handles toolbar menu taps. Only the done item starts cropping, and the tap counts as handled
 * only when startCropping launched the crop screen.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvenia.qtphotolabpro.R;

class ToolbarDoneListener implements Toolbar.OnMenuItemClickListener {
    final MultiPhotoChooserFragment fragment;

    ToolbarDoneListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return item.getItemId() == R.id.done &&
                fragment.startCropping();
    }
}
