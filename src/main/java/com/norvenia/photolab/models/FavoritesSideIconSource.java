/*
 * Supplies the fixed favorites drawable resource as a side icon.
 */
package com.norvenia.photolab.models;

import com.norvenia.qtphotolabpro.R;

final class FavoritesSideIconSource implements SideIconSource {
    @Override
    public int getIconRes() {
        return R.drawable.ic_side_favorites;
    }
}
