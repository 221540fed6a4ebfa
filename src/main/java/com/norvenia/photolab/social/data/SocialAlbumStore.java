/*
 * Remembers one album per SocialType in the private "user_data" SharedPreferences, under three
 * keys that end with the type's ordinal. save stores the album's id, name and photo count. load
 * rebuilds a Macros from them only when an id is stored, and afterwards removes all three keys
 * through clear. Each public method prints and swallows its exceptions instead of throwing.
 */
package com.norvenia.photolab.social.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvenia.photolab.social.SocialType;

public class SocialAlbumStore {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    // The stored album is read only once: it is cleared in any case.
    public static Macros load(Context context, SocialType socialType) {
        Macros macros = null;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            try {
                // No stored id means nothing was saved for this type. Returning here still runs
                // the finally block, so clear is called.
                if (prefs.getString(albumIdKey(socialType), null) == null) {
                    return macros;
                }
                Macros loaded = new Macros(socialType);
                Album album = new Album();
                album.setId(prefs.getString(albumIdKey(socialType), null));
                album.setName(prefs.getString(albumNameKey(socialType), null));
                // A missing count reads as 0.
                album.setPhotoCount(prefs.getInt(albumCountKey(socialType), 0));
                loaded.setAlbum(album);
                macros = loaded;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, after the early return and after a caught exception alike.
                clear(context, socialType);
            }
        }
        return macros;
    }

    public static void save(Context context, Macros req) {
        try {
            // Requires req.getAlbum() to be non-null. Otherwise the NullPointerException is thrown
            // before commit, so nothing is written.
            SharedPreferences.Editor ed = getPrefs(context).edit();
            Album album = req.getAlbum();
            ed.putString(albumIdKey(req.getSocialType()), album.getId());
            ed.putString(albumNameKey(req.getSocialType()), album.getName());
            ed.putInt(albumCountKey(req.getSocialType()), album.getPhotoCount());
            // commit writes synchronously, so a load made right after this sees the new values.
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(Context context, SocialType socialType) {
        try {
            SharedPreferences.Editor ed = getPrefs(context).edit();
            ed.remove(albumIdKey(socialType));
            ed.remove(albumNameKey(socialType));
            ed.remove(albumCountKey(socialType));
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String albumNameKey(SocialType socialType) {
        // For example, a type with ordinal 2 gives KEY_LAST_SOCIAL_ALBUM_NAME_2. Reordering
        // SocialType constants would point saved entries at a different type.
        return "KEY_LAST_SOCIAL_ALBUM_NAME_" + socialType.ordinal();
    }

    private static String albumIdKey(SocialType socialType) {
        return "KEY_LAST_SOCIAL_ALBUM_ID_" + socialType.ordinal();
    }

    private static String albumCountKey(SocialType socialType) {
        return "KEY_LAST_SOCIAL_ALBUM_PCOUNT_" + socialType.ordinal();
    }
}
