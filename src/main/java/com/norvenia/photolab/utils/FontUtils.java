/*
 * Builds Typefaces from the platform's named font families. The fixed getters each return one
 * family and style. getFontIds and getTypeface(context, fontId) offer a numbered choice backed by
 * the two parallel arrays. No method reads its Context argument; every one goes through
 * Typeface.create.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    /**
     * Entry i here and entry i of FONT_STYLES together make font id i, so both arrays must keep
     * the same length and order.
     */
    private static final String[] FONT_FAMILIES = {
            "sans-serif", "sans-serif-light", "sans-serif-medium", "sans-serif-condensed", "serif", "monospace"
    };

    /**
     * Only id 3, sans-serif-condensed, is bold.
     */
    private static final int[] FONT_STYLES = {
            Typeface.NORMAL, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL
    };

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getLightTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getHeaderTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getRecentTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getSelectPhotoTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getEffectNameTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    /**
     * The ids are simply the array indexes, 0 to 5 as the arrays stand.
     */
    public static int[] getFontIds(Context context) {
        int[] ids = new int[FONT_FAMILIES.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    /**
     * An id outside the arrays, e.g. -1 or 6, falls back to id 0 (sans-serif, normal) instead of
     * throwing.
     */
    public static Typeface getTypeface(Context context, int fontId) {
        if (fontId < 0 || fontId >= FONT_FAMILIES.length) {
            fontId = 0;
        }
        return Typeface.create(FONT_FAMILIES[fontId], FONT_STYLES[fontId]);
    }
}
