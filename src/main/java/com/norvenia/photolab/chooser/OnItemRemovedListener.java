package com.norvenia.photolab.chooser;

// Notified when the adapter drops an item whose image could not be loaded.
public interface OnItemRemovedListener {
    /**
     * position is the adapter position the item had when it was dropped.
     */
    public void onItemRemoved(int position);
}
