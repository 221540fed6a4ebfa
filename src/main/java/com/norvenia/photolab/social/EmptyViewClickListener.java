/*
 * A tap on the empty view clears the cached page, so reload fetches the first page again.
 */
package com.norvenia.photolab.social;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
    final AlbumsFragment fragment;

    EmptyViewClickListener(AlbumsFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        fragment.albums = null;
        fragment.reload();
    }
}
