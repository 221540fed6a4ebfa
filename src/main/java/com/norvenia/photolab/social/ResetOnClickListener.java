/*
 * A tap clears the cached photo page and asks the fragment to load the first page again.
 */
package com.norvenia.photolab.social;

import android.view.View;

class ResetOnClickListener implements View.OnClickListener {
    final SocialPhotosFragment fragment;

    ResetOnClickListener(SocialPhotosFragment owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        fragment.photos = null;
        fragment.loadFirstPage();
    }
}
