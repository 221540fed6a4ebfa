/*
 * Small client for the VK REST API that keeps the login in private preferences. Each public call
 * builds Params for one method; request adds the API version and the token, download performs a
 * GET that must answer 200, and checkError turns an "error" object in the reply into a
 * VkException. The constructor loads the saved token and user id, saveLogin replaces them and
 * logout clears them, and requests always use the in-memory copies.
 */
package com.norvenia.photolab.social.vk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvenia.photolab.utils.SocialSettings;
import com.perm.kate.api.Params;
import com.perm.utils.Utils;
import com.perm.utils.WrongResponseCodeException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VkApi {

    /**
     * Sent as v= on every request.
     */
    static final String API_VERSION = "5.52";

    private SharedPreferences preferences;
    private String accessToken;
    private String userId;

    public VkApi(Context context) {
        preferences = context.getSharedPreferences("VK_Preferences", Context.MODE_PRIVATE);
        // A missing token means logged out; isLoggedIn checks only the token.
        accessToken = preferences.getString("access_token", null);
        userId = preferences.getString("user_id", null);
    }

    public boolean isLoggedIn() {
        return accessToken != null;
    }

    public void saveLogin(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
        // commit writes synchronously, so the login is stored before this returns.
        preferences.edit().putString("access_token", accessToken).putString("user_id", userId).commit();
    }

    public void logout() {
        accessToken = null;
        userId = null;
        preferences.edit().remove("access_token").remove("user_id").commit();
    }

    public JSONObject getAlbums(int offset, int count) throws VkException, IOException, JSONException {
        Params params = new Params("photos.getAlbums");
        params.put("owner_id", userId);
        params.put("need_covers", 1);
        // offset and count page through the results.
        params.put("offset", offset);
        params.put("count", count);
        return request(params).getJSONObject("response");
    }

    public JSONObject getPhotos(String albumId, int offset, int count) throws VkException, IOException, JSONException {
        Params params = new Params("photos.get");
        params.put("owner_id", userId);
        params.put("album_id", albumId);
        params.put("rev", 1);
        params.put("offset", offset);
        params.put("count", count);
        return request(params).getJSONObject("response");
    }

    public JSONObject getUser() throws VkException, IOException, JSONException {
        Params params = new Params("users.get");
        params.put("user_ids", userId);
        params.put("fields", "photo_200");
        // The reply is an array; element 0 is the one requested user, and an empty array throws
        // JSONException.
        return request(params).getJSONArray("response").getJSONObject(0);
    }

    private JSONObject request(Params params) throws VkException, IOException, JSONException {
        // The parameter string is followed by the version and the token; users.get, for example,
        // becomes the base URL plus "users.get?" plus its parameters, "&v=5.52" and the token.
        String url = SocialSettings.getVkApi() + params.method_name + "?" + params.getParamsString(false) + "&v=" + API_VERSION + "&access_token=" + accessToken;
        Log.i("VkAPI", "method=" + params.method_name);
        JSONObject res = new JSONObject(download(url));
        // The API can answer 200 with an error object, so the parsed reply is checked before it is
        // returned.
        checkError(res);
        return res;
    }

    private String download(String url) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            Log.i("VkAPI", "code=" + code);
            // Any status other than 200 throws, so error bodies are never parsed here.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WrongResponseCodeException("Network error " + code);
            }
            return Utils.convertStreamToString(new BufferedInputStream(connection.getInputStream(), 8192));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static void checkError(JSONObject res) throws VkException {
        JSONObject error = res.optJSONObject("error");
        if (error != null) {
            // A missing code or message defaults to 0 or an empty string.
            throw new VkException(error.optInt("error_code"), error.optString("error_msg"));
        }
    }
}
