/*
 * Shows the Instagram OAuth authorize page in a WebView and, through startLoginTask, runs
 * InstagramTokenTask with the code taken from the redirect. It owns the progress dialog driven by
 * showProgress and hideProgress, and onDestroy releases that dialog and cancels any pending task.
 */
package com.norvenia.photolab.social.instagram;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.SocialSettings;
import com.norvenia.qtphotolabpro.R;

import org.json.JSONObject;

public class LoginActivity extends ToolbarActivity {
    private ProgressDialog progressDialog;
    WebView webView;

    private AsyncTask<Void, Void, JSONObject> loginTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

        setContentView(R.layout.social_web_login);
        webView = (WebView) findViewById(R.id.webVeiw);

        // Cache and all cookies are cleared before loading, so the authorize page opens without a
        // session from an earlier login.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.setWebViewClient(new InstagramWebViewClient(this));

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        webView.loadUrl(SocialSettings.getInstagramOAuth() + "authorize/" + "?client_id="
                + "YOUR_INSTAGRAM_CLIENT_ID"
                + "&redirect_uri=" + "instagram://connect"
                + "&response_type=code&display=touch&scope=basic");
    }

    /**
     * Does nothing once onDestroy has released the dialog or the activity is finishing or
     * destroyed; a null message keeps the current text.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void showProgress(String message) {
        if (progressDialog != null && !AppUtils.isFinishingOrDestroyed(this)) {
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }

    // Hides the progress dialog
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void hideProgress() {
        if (progressDialog != null && !AppUtils.isFinishingOrDestroyed(this))
            progressDialog.dismiss();
    }

    // Extracts the authorization code from the redirect url
    public static String parseCode(String url) throws Exception {
        String[] firstStep = url.split("=");
        String code = firstStep[1];
        Log.i("Instagram-WebView", "code received");
        if (code == null || code.length() == 0)
            throw new Exception("Failed to parse redirect url " + url);
        return code;
    }

    /**
     * After the dialog is nulled, showProgress and hideProgress do nothing; an uncancelled login
     * task is cancelled along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (loginTask != null && !loginTask.isCancelled())
            loginTask.cancel(true);
    }

    /**
     * Cancels any earlier uncancelled task first, so only the task for the latest code is left
     * uncancelled.
     */
    void startLoginTask(String code) {
        if (loginTask != null && !loginTask.isCancelled())
            loginTask.cancel(true);

        loginTask = new InstagramTokenTask(this, code);
        loginTask.execute();
    }
}
