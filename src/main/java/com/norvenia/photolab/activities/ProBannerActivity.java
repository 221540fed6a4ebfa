/*
 * Defines the banner kinds DEMO, CIRCLE and OLD, each carrying a lowercase string name, next to
 * static helpers that take a Context. The enum also names a preferences file and an intent extra
 * key.
 */
package com.norvenia.photolab.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ProBannerActivity {

    public static void showBanner(@NonNull Context context, @Nullable String tag, @Nullable String mode) {
    }

    public enum Kind {
        DEMO("demo"), CIRCLE("circle"), OLD("old");

        public static final String PREFS_NAME = "banner_kind_v4";
        public static final String EXTRA_NAME = "banner_kind";

        public final String name;

        Kind(String name) {
            this.name = name;
        }
    }

    @Nullable
    public static Kind getBannerKind(@NonNull Context context) {
        return null;
    }
}
