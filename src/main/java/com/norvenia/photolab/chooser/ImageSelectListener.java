/*
 * Switches the active crop slot when an item in the MultiCropFragment's image list is tapped,
 * saving the old slot's crop first.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.HolderAction;

class ImageSelectListener implements HolderAction {

    final MultiCropFragment fragment;

    ImageSelectListener(MultiCropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if(position == RecyclerView.NO_POSITION){
            return;
        }

        // Taps on an item without a position, or on the current slot, do nothing.
        if(position == fragment.activeIndex){
            return;
        }

        int old = fragment.activeIndex;
        fragment.activeIndex = position;

        // The view's state still belongs to the old slot, so it is saved before clear empties the
        // view and loadCropImage loads the new slot.
        fragment.crops[old].cropNRotateBase = fragment.cropView.getCropNRotate();
        fragment.cropView.clear();
        fragment.imageAdapter.setSelectedPosition(position);

        fragment.loadCropImage(false);
    }
}
