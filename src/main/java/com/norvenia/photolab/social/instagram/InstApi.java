/*
 * Calls the Instagram REST API with the access token cached from InstPreferences and returns
 * parsed JSON. getPhotos, getFollows and getFeedPhotoUrl go through request, which builds the URL,
 * while fetchJson takes a ready pagination URL; both end in requestJson, which retries download
 * and then runs checkError. The token lives in the accessToken field and in the preferences, and
 * saveLogin and logout update both.
 */
package com.norvenia.photolab.social.instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.norvenia.photolab.utils.SocialSettings;
import com.perm.kate.api.Params;
import com.perm.utils.Utils;
import com.perm.utils.WrongResponseCodeException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstApi {

    /**
     * Static, so it applies to every instance; the body is decompressed only if the server replies
     * with Content-Encoding gzip.
     */
    static boolean useGzip = true;

    private Context context;
    private String accessToken;
    private InstPreferences preferences;
    private InstLoginListener listener;
    private ProgressDialog progressDialog;

    public InstApi(Context context) {
        this.context = context;

        preferences = new InstPreferences(context);
        // Read once here, so a session saved or cleared elsewhere is not seen until a new InstApi
        // is built.
        accessToken = preferences.getAccessToken();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    public boolean isLoggedIn() {
        return accessToken != null;
    }

    public void setListener(InstLoginListener listener) {
        this.listener = listener;
    }

    public String getProfilePicture() {
        return preferences.getProfilePicture();
    }

    public String getName() {
        return preferences.getName();
    }

    /**
     * Clears preferences only when a token is held; isLoggedIn turns false afterwards.
     */
    public void logout() {
        if (accessToken != null) {
            preferences.clearSession();
            accessToken = null;
        }
    }

    public void saveLogin(String accessToken, String id, String profile_picture, String name) {
        this.accessToken = accessToken;
        preferences.saveSession(accessToken, id, profile_picture, name);
    }

    /**
     * Thumbnail of the newest feed item (count=1); an empty feed or any exception falls back to
     * the stored profile picture, which may be null.
     */
    public String getFeedPhotoUrl() {
        String photoUrl = getProfilePicture();
        try {
            Params feedRequest = new Params("users/self/feed");
            feedRequest.put("count", 1);
            JSONObject json = request(feedRequest);

            JSONArray jsonData = json.optJSONArray("data");
            if (jsonData != null && jsonData.length() > 0) {
                JSONObject item = ((JSONObject) jsonData.get(0));
                InstPhoto photo = new InstPhoto(item);
                photoUrl = photo.getThumbnailUrl();
            }
        } catch (Exception e) {/*ignored*/}

        return photoUrl;
    }

    public JSONObject fetchJson(String url) throws InstException, IOException, JSONException {
        return requestJson(url);
    }

    /**
     * albumId is the path after users/: self/feed becomes users/self/feed, and a follow's
     * 12345/media/recent becomes users/12345/media/recent; 25 items per page.
     */
    public JSONObject getPhotos(String albumId) throws InstException, IOException, JSONException {
        Params params = new Params("users/" + albumId);
        params.put("count", 25);
        return request(params);
    }

    public JSONObject getFollows() throws InstException, IOException, JSONException {
        Params params = new Params("users/self/follows");
        return request(params);
    }

    private JSONObject request(Params kateRequest) throws InstException, IOException, JSONException {
        String url = buildUrl(kateRequest, false);
        Log.i("InstagramAPI", "method=" + kateRequest.method_name);
        return requestJson(url);
    }

    /**
     * Up to three attempts, retrying only on SSLException or SocketException: handleRetry rethrows
     * the failure of attempt 3, so attempts 1 and 2 loop again. Other IOExceptions and
     * InstException propagate at once; the body is then parsed, throwing JSONException if it is
     * not an object, and checked by checkError.
     */
    private JSONObject requestJson(String url) throws InstException, IOException, JSONException {
        int count = 1;
        String responseString = "";

        loop:
        do {
            if (count > 3) {
                break;
            }
            try {
                if (count != 1) {
                    Log.i("InstagramAPI", "try " + count);
                }
                responseString = download(url, "", false);
                break loop;
            } catch (SSLException | SocketException e) {
                handleRetry(count, e);
            }

            count++;
        } while (true);

        Log.i("InstagramAPI", "response=" + responseString);
        JSONObject res = new JSONObject(responseString);
        checkError(res, url);
        return res;
    }

    private void handleRetry(int count, IOException e) throws IOException {
        e.printStackTrace();
        if (count == 3) {
            throw e;
        }
    }

    /**
     * Each call opens its own connection with 30-second connect and read timeouts and no caching,
     * and disconnects it in finally whether it returns or throws.
     */
    private String download(String url, String body, boolean post) throws InstException, IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoOutput(post);
            connection.setDoInput(true);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (useGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }

            if (post) {
                connection.getOutputStream().write(body.getBytes("UTF-8"));
            }

            int code = connection.getResponseCode();
            Log.i("InstagramAPI", "code=" + code);

            // getResponseCode gives -1 when no valid status can be read. HTTP 400 becomes an
            // InstException with error_code 400, which InstSocialProvider answers by logging out;
            // for other statuses of 400 and above getInputStream throws an IOException.
            if (code == -1) {
                throw new WrongResponseCodeException("Network error");
            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new InstException(HttpURLConnection.HTTP_BAD_REQUEST, "OAuthException", url, "OAuthException");
            } else {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                String contentEncoding = connection.getHeaderField("Content-Encoding");
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                return Utils.convertStreamToString(inputStream);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * No meta, or meta set to JSON null, passes unchecked; a meta.code other than 200 throws
     * InstException with that code, error_message and error_type, or JSONException if either
     * string is missing.
     */
    private void checkError(JSONObject res, String url) throws InstException, JSONException {
        if (!res.isNull("meta")) {
            JSONObject meta = res.getJSONObject("meta");
            int code = meta.getInt("code");
            if (code != HttpURLConnection.HTTP_OK) {
                String errorMessage = meta.getString("error_message");
                String errorType = meta.getString("error_type");
                throw new InstException(code, errorMessage, url, errorType);
            }
        }

    }

    /**
     * Parameters are added only for GET. If getParamsString gives count=1, the URL is the API base
     * + users/self/feed?count=1&access_token=<token>; with no parameters it ends in
     * ?access_token=<token>.
     */
    private String buildUrl(Params kateRequest, boolean isPost) {
        String data = "";
        if (!isPost) {
            data = kateRequest.getParamsString(isPost);
        }

        if (data.length() != 0) {
            data += "&";
        }

        data += "access_token=" + accessToken;

        return (SocialSettings.getInstagramApi() + kateRequest.method_name) + "?" + data;
    }

    /**
     * Null gives No Name; if either field is empty, username is returned, possibly empty; equal
     * names give one copy, otherwise username, an em dash, full name, e.g. anna — Anna K.
     */
    public static String getDisplayName(JSONObject user) {
        if (user == null) {
            return "No Name";
        }

        String fullName = user.optString("full_name", "");
        String userName = user.optString("username", "");

        if (fullName.length() <= 0 || userName.length() <= 0) {
            return userName;
        } else {
            if (fullName.equals(userName)) {
                return fullName;
            } else {
                return userName + " \u2014 " + fullName;
            }
        }
    }
}
