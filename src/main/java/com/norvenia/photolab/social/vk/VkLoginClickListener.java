/*
 * Click handler that opens VkLoginActivity for a result from the provider's activity with the
 * provider's request code, which VkSocialProvider.onActivityResult then matches.
 */
package com.norvenia.photolab.social.vk;

import android.content.Intent;
import android.view.View;

class VkLoginClickListener implements View.OnClickListener {
    final VkSocialProvider provider;

    VkLoginClickListener(final VkSocialProvider provider) {
        this.provider = provider;
    }

    public void onClick(View view) {
        final Intent intent = new Intent();
        intent.setClass(this.provider.activity, VkLoginActivity.class);
        this.provider.activity.startActivityForResult(intent, this.provider.requestCode);
    }
}
