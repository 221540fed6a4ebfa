/*
 * Supplies the fixed popular drawable resource as a side icon.
 */
package com.norvenia.photolab.models;

import com.norvenia.qtphotolabpro.R;

final class PopularSideIconSource implements SideIconSource {
    @Override
    public int getIconRes() {
        return R.drawable.ic_side_popular;
    }
}
