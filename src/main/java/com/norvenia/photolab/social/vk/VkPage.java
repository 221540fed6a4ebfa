/*
 * Paging cursor for album requests: the album id plus the offset to request next.
 */
package com.norvenia.photolab.social.vk;

import org.json.JSONObject;

public class VkPage {
    public final String albumId;
    public final int offset;

    VkPage(String albumId, int offset) {
        this.albumId = albumId;
        this.offset = offset;
    }

    public static VkPage parse(JSONObject response, String albumId, int offset, int loaded) {
        int next = offset + loaded;
        // E.g. offset 200, loaded 50 and count 250 give 250, ending paging; loaded 0 ends it too,
        // so an empty reply cannot repeat an offset.
        if (loaded == 0 || next >= response.optInt("count")) {
            return null;
        }
        return new VkPage(albumId, next);
    }
}
