/*
 * Holds the fragment, the grid item decoration and the column count for the ad carousel, which
 * takes it as its cell listener. The fragment creates one only when ads are enabled.
 */
package com.norvenia.photolab.chooser;

import com.norvenia.photolab.adapters.ChooserListener;
import com.norvenia.photolab.controls.recycler.FullSpanGridItemDecoration;

class GridSizeCallback implements ChooserListener {
    final TemplateListFragment fragment;
    final FullSpanGridItemDecoration itemDecoration;
    final int spanCount;

    GridSizeCallback(TemplateListFragment fragment, FullSpanGridItemDecoration itemDecoration, int spanCount) {
        this.fragment = fragment;
        this.itemDecoration = itemDecoration;
        this.spanCount = spanCount;
    }
}
