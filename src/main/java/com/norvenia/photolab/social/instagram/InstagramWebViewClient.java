package com.norvenia.photolab.social.instagram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InstagramWebViewClient extends WebViewClient {
    final LoginActivity activity;

    InstagramWebViewClient(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets every other URL load normally in the WebView.
        if (!url.startsWith("instagram://connect")) {
            return false;
        }
        String error = Uri.parse(url).getQueryParameter("error");
        if (error == null) {
            try {
                activity.startLoginTask(LoginActivity.parseCode(url));
                // Returning true stops the WebView from trying to open the custom-scheme URL
                // itself.
                return true;
            } catch (Exception e) {
                // A code that cannot be parsed is reported as a failure with the exception's
                // message.
                error = e.getMessage();
            }
        } else if (Uri.parse(url).getQueryParameter("error_description") != null) {
            // error_description, when present, replaces the short error value as the reported
            // message.
            error = Uri.parse(url).getQueryParameter("error_description");
        }
        activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("error", error));
        activity.finish();
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showProgress(null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideProgress();
    }
}
