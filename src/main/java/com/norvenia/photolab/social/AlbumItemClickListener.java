/*
 * Turns an album tap into a selection: it looks up the album at the holder's current adapter
 * position and hands it to the hosting activity, which must implement SocialListener or the cast
 * fails.
 */
package com.norvenia.photolab.social;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.social.data.Album;

class AlbumItemClickListener implements HolderAction {
    final AlbumsFragment fragment;
    final Activity activity;

    AlbumItemClickListener(AlbumsFragment owner, Activity act) {
        fragment = owner;
        activity = act;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Taps that arrive while the row has no adapter position are skipped.
        if (position == RecyclerView.NO_POSITION) return;
        final Album item = fragment.adapter.getAlbum(position);
        SocialListener owner = (SocialListener) activity;
        owner.onAlbumSelected(item);
    }
}
