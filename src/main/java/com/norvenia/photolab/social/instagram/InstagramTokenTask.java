/*
 * Background task that trades an OAuth authorization code for an access token on behalf of
 * LoginActivity. onPreExecute shows progress, and doInBackground posts the form fields and parses
 * the JSON reply, storing a message in error when it fails. onPostExecute hides progress, sets the
 * token and user fields or the error as the activity result, and finishes the activity.
 */
package com.norvenia.photolab.social.instagram;

import android.app.Activity;
import android.content.Intent;

import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.SocialSettings;
import com.perm.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class InstagramTokenTask extends AsyncTask<Void, Void, JSONObject> {
    final LoginActivity activity;
    final String code;
    /**
     * Failure message handed from doInBackground to onPostExecute; it stays null on success.
     */
    String error;

    InstagramTokenTask(LoginActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress(null);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // The redirect URI and the code are URL-encoded, so reserved characters cannot break
            // the form fields.
            String body = "client_id=" + "YOUR_INSTAGRAM_CLIENT_ID"
                    + "&client_secret=" + "YOUR_INSTAGRAM_CLIENT_SECRET"
                    + "&grant_type=authorization_code"
                    + "&redirect_uri=" + URLEncoder.encode("instagram://connect", "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8");
            connection = (HttpURLConnection) new URL(SocialSettings.getInstagramOAuth() + "access_token").openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(body.getBytes("UTF-8"));
            int responseCode = connection.getResponseCode();
            // Responses with status 400 and above carry their body on the error stream, which
            // still holds the JSON error message.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = new JSONObject(Utils.convertStreamToString(in));
            // A reply without access_token counts as a failure; its error_message, or "Error" plus
            // the status code, becomes the message.
            if (!json.has("access_token")) {
                error = json.optString("error_message", "Error " + responseCode);
                return null;
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            error = e.getMessage();
            return null;
        } finally {
            // The connection is released on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        activity.hideProgress();
        if (json != null) {
            // user may be absent; then the id and profile_picture extras are null.
            JSONObject user = json.optJSONObject("user");
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("access_token", json.optString("access_token"))
                    .putExtra("id", user != null ? user.optString("id") : null)
                    .putExtra("profile_picture", user != null ? user.optString("profile_picture") : null)
                    .putExtra("full_name", InstApi.getDisplayName(user)));
        } else {
            // Failure returns RESULT_CANCELED with the message under "error".
            activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("error", error));
        }
        activity.finish();
    }
}
