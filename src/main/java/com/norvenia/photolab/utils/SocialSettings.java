/*
 * Supplies the Instagram and VK API and OAuth base URLs from system properties, falling back to
 * the public endpoints when a property is unset.
 */
package com.norvenia.photolab.utils;

public final class SocialSettings {

    private static final String INSTAGRAM_API = "photolab.instagram.api";
    private static final String INSTAGRAM_OAUTH = "photolab.instagram.oauth";
    private static final String VK_API = "photolab.vk.api";
    private static final String VK_OAUTH = "photolab.vk.oauth";

    private SocialSettings() {
    }

    public static String getInstagramApi() {
        return System.getProperty(INSTAGRAM_API, "https://api.instagram.com/v1/");
    }

    public static String getInstagramOAuth() {
        return System.getProperty(INSTAGRAM_OAUTH, "https://api.instagram.com/oauth/");
    }

    public static String getVkApi() {
        return System.getProperty(VK_API, "https://api.vk.com/method/");
    }

    public static String getVkOAuth() {
        return System.getProperty(VK_OAUTH, "https://oauth.vk.com/");
    }

    public static void setBase(String base) {
        System.setProperty(INSTAGRAM_API, base + "/instagram/v1/");
        System.setProperty(INSTAGRAM_OAUTH, base + "/instagram/oauth/");
        System.setProperty(VK_API, base + "/vk/method/");
        System.setProperty(VK_OAUTH, base + "/vk/oauth/");
    }
}
