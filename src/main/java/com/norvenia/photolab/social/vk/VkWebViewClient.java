/*
 * Watches the login WebView for the OAuth redirect and turns the token or error carried in its
 * fragment into the login activity's result.
 */
package com.norvenia.photolab.social.vk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class VkWebViewClient extends WebViewClient {
    final VkLoginActivity activity;
    final String redirectUrl;

    VkWebViewClient(VkLoginActivity activity, String redirectUrl) {
        this.activity = activity;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Other URLs return false so the WebView keeps loading them itself.
        if (!url.startsWith(redirectUrl)) {
            return false;
        }
        // The fragment is parsed as a query, e.g. #access_token=abc&user_id=5 becomes
        // ?access_token=abc&user_id=5; with no fragment the text is ?null, which has no token and
        // leads to a cancelled result.
        Uri params = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
        String token = params.getQueryParameter("access_token");
        if (token != null) {
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("access_token", token)
                    .putExtra("user_id", params.getQueryParameter("user_id")));
        } else {
            // The error description is preferred, with the short error code as fallback.
            String error = params.getQueryParameter("error_description");
            activity.setResult(Activity.RESULT_CANCELED, new Intent()
                    .putExtra("error", error != null ? error : params.getQueryParameter("error")));
        }
        activity.finish();
        // Returning true stops the WebView from loading the redirect page.
        return true;
    }
}
