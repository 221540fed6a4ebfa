/*
 * Runs the VK OAuth login in a WebView: it loads the authorize page asking for the photos scope
 * and a token response, and VkWebViewClient catches the redirect, returns the token or error as
 * the activity result and closes the activity.
 */
package com.norvenia.photolab.social.vk;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.utils.SocialSettings;
import com.norvenia.qtphotolabpro.R;

public class VkLoginActivity extends ToolbarActivity {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.social_web_login);
        webView = (WebView) findViewById(R.id.webVeiw);

        webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache and, below, all cookies means the authorize page loads with no stored
        // session.
        webView.clearCache(true);
        webView.setWebViewClient(new VkWebViewClient(this, getRedirectUrl()));

        CookieManager.getInstance().removeAllCookie();

        webView.loadUrl(SocialSettings.getVkOAuth() + "authorize" + "?client_id="
                + "YOUR_VK_APP_ID"
                + "&scope=photos"
                + "&redirect_uri=" + Uri.encode(getRedirectUrl())
                + "&display=mobile&v=" + VkApi.API_VERSION + "&response_type=token");
    }

    /**
     * Used both in the authorize URL and by VkWebViewClient to spot the redirect, so the two
     * always match.
     */
    static String getRedirectUrl() {
        return SocialSettings.getVkOAuth() + "blank.html";
    }
}
