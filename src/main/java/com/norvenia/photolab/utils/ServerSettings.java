/*
 * Holds the upload server base URL in a system property; setBase changes what every later getBase
 * returns.
 */
package com.norvenia.photolab.utils;

public final class ServerSettings {

    private static final String KEY = "photolab.server";

    private ServerSettings() {
    }

    public static String getBase() {
        return System.getProperty(KEY, "http://uploads.example");
    }

    public static void setBase(String base) {
        System.setProperty(KEY, base);
    }
}
