/*
 * Click handler that asks the owning logout fragment to log out, which the fragment only passes on
 * when it has a provider.
 */
package com.norvenia.photolab.social;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final SocialLogoutFragment fragment;

    LogoutClickListener(SocialLogoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.logout();
    }
}
