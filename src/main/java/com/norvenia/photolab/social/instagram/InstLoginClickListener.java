/*
 * Click handler that starts LoginActivity for a result with the provider's request code 876, the
 * code InstSocialProvider.onActivityResult checks before reading the login outcome.
 */
package com.norvenia.photolab.social.instagram;

import android.content.Intent;
import android.view.View;

class InstLoginClickListener implements View.OnClickListener {
    final InstSocialProvider provider;

    InstLoginClickListener(final InstSocialProvider provider) {
        super();
        this.provider = provider;
    }

    public void onClick(View view) {
        final Intent intent = new Intent();
        intent.setClass(this.provider.activity, LoginActivity.class);
        this.provider.activity.startActivityForResult(intent, this.provider.requestCode);
    }
}
