/*
 * Watches the thumbnail loads that MultiChoiceAdapter starts, and when a load fails for a Uri,
 * removes every pair with that local Uri while keeping the fixed slot count by adding a
 * placeholder at the end.
 */
package com.norvenia.photolab.chooser;

import android.net.Uri;

import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.BitmapTaskListener;
import com.norvenia.photolab.models.ImageUriPair;

import java.util.Iterator;

class RemoveUriListener implements BitmapTaskListener {

    final MultiChoiceAdapter adapter;

    RemoveUriListener(MultiChoiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(Object id, AbstractBitmapTask task) {
    }

    @Override
    public void onCancelled(Object id, AbstractBitmapTask task) {
    }

    @Override
    public void onFailed(Object id, AbstractBitmapTask task) {
        if (id instanceof Uri) {
            final Uri imageUri = (Uri) id;
            int index = 0;
            for (Iterator<ImageUriPair> iterator = adapter.pairs.iterator(); iterator.hasNext(); ) {
                ImageUriPair pair = iterator.next();
                if (pair != null && imageUri.equals(pair.localUri)) {
                    iterator.remove();
                    // Decrementing here keeps selectedCount equal to the size of pairs, as
                    // removeAt does.
                    --adapter.selectedCount; // c.f. removeAt(int)
                    if (adapter.removeListener != null) {
                        adapter.removeListener.onItemRemoved(index);
                    }
                    adapter.notifyItemRemoved(index);
                    // The item count stays at the limit, so the removal is reported as one row
                    // removed and one placeholder row inserted at the end.
                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    // Example: a limit of 4 with three pairs and the second one failing removes
                    // row 1, inserts a placeholder at row 3, and refreshes rows 1 to 3 so their
                    // labels renumber.
                    int count = adapter.getItemCount() - index;
                    if (count > 0) {
                        // update the items from the removed position on
                        adapter.notifyItemRangeChanged(index, count);
                    }
                    // index is not advanced after a removal, so it stays equal to the adapter
                    // position of the next pair.
                    continue;
                }
                ++index;
            }
        }
    }

}
