/*
 * Triggers paging once the last item is visible, e.g. position 19 with 20 albums, unless
 * loadingMore is set; any change of scroll state clears that flag.
 */
package com.norvenia.photolab.social;

import android.support.v7.widget.RecyclerView;

class AlbumsScrollListener extends RecyclerView.OnScrollListener {
    final AlbumsFragment fragment;

    AlbumsScrollListener(AlbumsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition = fragment.layoutManager.findLastVisibleItemPosition();
        // NO_POSITION means nothing is laid out yet.
        if (lastVisibleItemPosition == RecyclerView.NO_POSITION)
            return;

        int count = fragment.adapter.getItemCount();
        if ((count > 0) && (lastVisibleItemPosition >= count - 1) && !fragment.loadingMore) {
            fragment.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        fragment.loadingMore = false;
    }
}
