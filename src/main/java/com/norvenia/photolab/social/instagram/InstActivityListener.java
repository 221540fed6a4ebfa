/*
 * Holds the owning InstSocialProvider as an InstLoginListener, which declares no callbacks.
 */
package com.norvenia.photolab.social.instagram;

class InstActivityListener implements InstLoginListener {
    final InstSocialProvider provider;

    InstActivityListener(final InstSocialProvider provider) {
        super();
        this.provider = provider;
    }
}
