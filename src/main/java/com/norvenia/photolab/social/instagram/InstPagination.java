/*
 * Wraps the next_url of a response's pagination object. parse returns null when the object is null
 * or lacks next_url, and the private constructor leaves parse as the only factory.
 */
package com.norvenia.photolab.social.instagram;

import org.json.JSONObject;

public class InstPagination {
    public String nextUrl;

    private InstPagination(String nextUrl) {
        super();
        this.nextUrl = nextUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public static InstPagination parse(JSONObject obj) {
        InstPagination result = null;
        if (obj != null && obj.has("next_url")) {
            String nextUrl = obj.optString("next_url");
            result = new InstPagination(nextUrl);
        }

        return result;
    }
}
