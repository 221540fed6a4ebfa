/*
 * Unit checks for the JSON parsing and request helpers behind the Instagram and VK providers, plus
 * one request to the stub server that shows how an Instagram API error is raised. The JSON uses
 * org.json's lenient syntax, with unquoted keys and single-quoted strings.
 */
package com.norvenia.photolab.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.norvenia.photolab.social.instagram.InstApi;
import com.norvenia.photolab.social.instagram.InstException;
import com.norvenia.photolab.social.instagram.InstPagination;
import com.norvenia.photolab.social.instagram.InstPhoto;
import com.norvenia.photolab.social.vk.VkPage;
import com.norvenia.photolab.social.vk.VkPhoto;
import com.norvenia.photolab.utils.SocialSettings;
import com.perm.kate.api.Params;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class SocialParsingTest {

    @Test
    public void instagramPhotoTakesStandardResolutionAndThumbnail() throws Exception {
        // low_resolution is present but must not be picked for either the source or the thumbnail.
        InstPhoto photo = new InstPhoto(new JSONObject("{id:'1',type:'image',images:{thumbnail:{url:'t'},"
                + "low_resolution:{url:'l'},standard_resolution:{url:'s'}}}"));
        assertEquals("s", photo.getSourceUrl());
        assertEquals("t", photo.getThumbnailUrl());
    }

    @Test
    public void instagramPagingEndsWithoutNextUrl() throws Exception {
        assertEquals("n", InstPagination.parse(new JSONObject("{next_url:'n'}")).getNextUrl());
        // A missing next_url and a null object both give null rather than an empty pagination
        // object.
        assertNull(InstPagination.parse(new JSONObject("{}")));
        assertNull(InstPagination.parse(null));
    }

    @Test
    public void instagramNames() throws Exception {
        // The em-dash form is used only when full_name is non-empty and differs from username;
        // otherwise the username stands alone.
        assertEquals("sam \u2014 Sam S", InstApi.getDisplayName(new JSONObject("{username:'sam',full_name:'Sam S'}")));
        assertEquals("sam", InstApi.getDisplayName(new JSONObject("{username:'sam',full_name:''}")));
        assertEquals("sam", InstApi.getDisplayName(new JSONObject("{username:'sam',full_name:'sam'}")));
    }

    @Test
    public void instagramBadTokenIsAnOAuthError() throws Exception {
        PhotoLabServer server = new PhotoLabServer();
        // No session is saved here. The stub answers the follows request with an error, which
        // InstApi raises as InstException with code 400.
        SocialSettings.setBase("http://127.0.0.1:" + server.start(0));
        try {
            new InstApi(RuntimeEnvironment.getApplication()).getFollows();
            fail();
        } catch (InstException e) {
            assertEquals(400, e.error_code);
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            server.stop();
        }
    }

    @Test
    public void kateParamsAreSortedAndEncoded() {
        // The expected string shows that the null album_id is dropped, keys are sorted, the space
        // becomes '+', and the method name is left out.
        Params params = new Params("photos.get");
        params.put("owner_id", "1 2");
        params.put("count", 5);
        params.put("album_id", (String) null);
        assertEquals("count=5&owner_id=1+2", params.getParamsString(false));
    }

    @Test
    public void vkPhotoTakesTheLargestSizeAsSource() throws Exception {
        // The largest photo_* key becomes the source and photo_130 the thumbnail; the width is
        // read from its own field.
        VkPhoto photo = new VkPhoto(new JSONObject("{id:7,photo_75:'a',photo_130:'b',photo_604:'c',photo_1280:'d',width:1280,height:960}"));
        assertEquals("d", photo.getSourceUrl());
        assertEquals("b", photo.getThumbnailUrl());
        assertEquals(1280, photo.getWidth());
        // With only photo_75 present, the source and the thumbnail both fall back to it.
        VkPhoto small = new VkPhoto(new JSONObject("{id:8,photo_75:'a'}"));
        assertEquals("a", small.getSourceUrl());
        assertEquals("a", small.getThumbnailUrl());
    }

    @Test
    public void vkPagingGoesOnUntilTheCount() throws Exception {
        JSONObject response = new JSONObject("{count:5}");
        // With count 5: offset 0 plus 3 gives a next page at offset 3, since 3 is below 5.
        VkPage page = VkPage.parse(response, "3", 0, 3);
        assertEquals(3, page.offset);
        assertEquals("3", page.albumId);
        // 3 plus 2 reaches the count of 5, so there is no next page.
        assertNull(VkPage.parse(response, "3", 3, 2));
        // A step of zero also ends paging, even though offset 3 is still below the count.
        assertNull(VkPage.parse(response, "3", 3, 0));
    }
}
