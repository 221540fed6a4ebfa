/*
 * Forwards a click on the visible login button to another view, so a supplied login control is
 * triggered indirectly.
 */
package com.norvenia.photolab.social;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final SocialLoginFragment fragment;
    final View view;

    LoginClickListener(SocialLoginFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        // With no view, such as when the provider gave none, the click does nothing.
        if(view != null) {
            view.performClick();
        }
    }
}
