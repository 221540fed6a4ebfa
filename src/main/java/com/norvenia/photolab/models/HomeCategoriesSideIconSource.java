/*
 * Picks the side icon on each call: the home icon when the app has a home page, otherwise the
 * categories icon.
 */
package com.norvenia.photolab.models;

import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

final class HomeCategoriesSideIconSource implements SideIconSource {

    @Override
    public int getIconRes() {
        return AppUtils.hasHomePage() ? R.drawable.ic_side_home : R.drawable.ic_side_categories;
    }
}
