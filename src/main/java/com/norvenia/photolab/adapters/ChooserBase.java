/*
 * Stands as a no-op base for choosers: the constructor and every setter ignore their arguments,
 * getItemCount always returns 0 and getHolderFor always returns null.
 */
package com.norvenia.photolab.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ChooserBase {

    public ChooserBase(Context context, boolean vertical) {

    }

    public void setAdapter(RecyclerView.Adapter adapter) { }

    public void setHolder(ChooserViewHolder holder) { }
    public void setPosition(int pos) { }

    public int getItemCount() {
        return 0;
    }

    /**
     * Returns null for any view, so callers must handle a missing holder.
     */
    public ChooserViewHolder getHolderFor(View view) {
        return null;
    }

    public void setListener(ChooserListener listener) { }
}
