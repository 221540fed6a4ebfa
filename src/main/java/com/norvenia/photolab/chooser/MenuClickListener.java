/*
 * Clears any favorites selection whenever a toolbar menu item is clicked. It returns false, so the
 * click still counts as unhandled.
 */
package com.norvenia.photolab.chooser;

import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.MenuItem;

class MenuClickListener implements OnMenuItemClickListener {
    final TemplateListFragment fragment;

    MenuClickListener(TemplateListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        fragment.resetFavoriteSelection();
        return false;
    }
}
