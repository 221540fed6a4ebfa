/*
 * Lists the supported social networks, each paired with a string resource for its display name and
 * a drawable resource for its icon, both read through getters.
 */
package com.norvenia.photolab.social;

import com.norvenia.qtphotolabpro.R;

public enum SocialType {
    FACEBOOK(R.string.social_facebook, R.drawable.ic_social_facebook),
    INSTAGRAM(R.string.social_instagram, R.drawable.ic_social_instagram),
    VK(R.string.social_vk, R.drawable.ic_social_vk);

    private final int nameResId;
    private final int iconResId;

    SocialType(int nameResId, int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
