/*
 * Keeps the fragment's model list in step when the stack adapter reports a removed item. A
 * negative position, one past the end, or a null entry leaves the list untouched, and the menu is
 * refreshed once the list becomes empty, since done needs photos.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.models.CropNRotateModel;

class StackRemoveListener implements OnItemRemovedListener {
    final MultiPhotoChooserFragment fragment;

    StackRemoveListener(MultiPhotoChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRemoved(int position) {
        if(position >= 0) {
            if(fragment.selectedModels.size() > position) {
                CropNRotateModel model = fragment.selectedModels.get(position);
                if(model != null) {
                    fragment.selectedModels.remove(position);
                    if(fragment.selectedModels.size() == 0) {
                        fragment.updateMenuState();
                    }
                }
            }
        }
    }
}
