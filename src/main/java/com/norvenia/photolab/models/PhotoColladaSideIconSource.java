/*
 * Supplies the fixed photo collada drawable resource as a side icon.
 */
package com.norvenia.photolab.models;

import com.norvenia.qtphotolabpro.R;

final class PhotoColladaSideIconSource implements SideIconSource {
    @Override
    public int getIconRes() {
        return R.drawable.ic_side_photo_collada;
    }
}
