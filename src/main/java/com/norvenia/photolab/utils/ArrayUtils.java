/*
 * Static helper that copies an array into a new array of a chosen type.
 */
package com.norvenia.photolab.utils;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> T[] copyOf(Object[] src, int length, Class<T[]> type) {
        return Arrays.copyOf(src, length, type);
    }
}
