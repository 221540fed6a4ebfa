/*
 * Checks runtime permissions and requests only the ones missing, from an activity or a support
 * fragment. True means all are already granted. False means a request with the given code has
 * started, and its result arrives later in the caller's onRequestPermissionsResult.
 */
package com.norvenia.photolab.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean ensureActivityPermissions(Activity activity, int requestCode, String... permissions) {
        String[] missing = getMissing(activity, permissions);
        if (missing.length == 0) return true;
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    public static boolean ensurePermissions(Fragment fragment, int requestCode, String... permissions) {
        String[] missing = getMissing(fragment.getContext(), permissions);
        if (missing.length == 0) return true;
        // The fragment's own request sends the result back to the fragment rather than to its
        // activity.
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    private static String[] getMissing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // No permissions at all give an empty array, so both ensure methods return true without a
        // request.
        return missing.toArray(new String[missing.size()]);
    }
}
