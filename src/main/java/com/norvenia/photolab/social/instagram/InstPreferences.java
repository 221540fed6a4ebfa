/*
 * Persists the Instagram session (token, user id, name, profile picture) in the private
 * Instagram_Preferences file. One Editor, taken in the constructor, is reused for every write, and
 * commit writes synchronously. clearSession puts null for each key, which SharedPreferences treats
 * as removal, so every getter then returns its null default and a newly built InstApi starts
 * logged out.
 */
package com.norvenia.photolab.social.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class InstPreferences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public InstPreferences(Context ctx) {
        preferences = ctx.getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void saveSession(String accessToken, String id, String pictureUrl, String name) {
        editor.putString("id", id);
        editor.putString("name", name);
        editor.putString("access_token", accessToken);
        editor.putString("profile_picture", pictureUrl);
        editor.commit();
    }

    public void clearSession() {
        editor.putString("id", null);
        editor.putString("name", null);
        editor.putString("access_token", null);
        editor.putString("profile_picture", null);
        editor.commit();
    }

    public String getProfilePicture() {
        return preferences.getString("profile_picture", null);
    }

    public String getName() {
        return preferences.getString("name", null);
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }
}
