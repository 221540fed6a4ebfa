/*
 * Drives paging of the photo grid: after each scroll it checks whether the last cell is visible
 * and, if so and the fragment's loading flag is clear, asks the fragment for the next page.
 */
package com.norvenia.photolab.social;

import android.support.v7.widget.RecyclerView;

class PhotoScrollListener extends RecyclerView.OnScrollListener {
    final SocialPhotosFragment fragment;

    PhotoScrollListener(SocialPhotosFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final int lastVisibleItemPosition = this.fragment.layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            int count = this.fragment.adapter.getItemCount();

            // With 30 items, for example, loading triggers once position 29 is visible; an empty
            // list never triggers it.
            boolean needLoad = (((count > 0) && (lastVisibleItemPosition >= count - 1)));
            if(needLoad && !this.fragment.loading) {
                this.fragment.loadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        fragment.loading = false;
    }
}
