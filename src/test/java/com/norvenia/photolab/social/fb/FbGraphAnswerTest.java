/*
 * Checks how the Facebook models read Graph JSON and how FbSocialProvider pages through albums and
 * photos from GraphServer, using a Session opened by FacebookSignIn.
 */
package com.norvenia.photolab.social.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.facebook.Session;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.Photo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FacebookSignIn;
import stubserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FbGraphAnswerTest {

    @Test
    public void theBiggestImageIsTheSourceAndTheFirstSmallOneTheThumbnail() throws Exception {
        FbPhoto photo = new FbPhoto(new JSONObject("{\"id\":\"7\",\"source\":\"s720\",\"width\":960,\"height\":720,"
                + "\"picture\":\"p130\",\"images\":[{\"source\":\"s2048\",\"width\":2048,\"height\":1536},"
                + "{\"source\":\"s720\",\"width\":960,\"height\":720},{\"source\":\"s320\",\"width\":320,\"height\":240},"
                + "{\"source\":\"s130\",\"width\":173,\"height\":130}]}"));

        // The top-level source and width are ignored; the largest entry in images (2048 wide)
        // supplies both the URL and the width.
        assertEquals("s2048", photo.getSourceUrl());
        assertEquals(2048, photo.getWidth());
        // s320 is expected rather than s130, so the first small-enough entry in array order wins,
        // not the smallest.
        assertEquals("s320", photo.getThumbnailUrl());
    }

    @Test
    public void anAlbumIsTitledByItsName() throws Exception {
        // cover_photo is kept as an id; no cover URL is built from it.
        FbAlbum album = new FbAlbum(new JSONObject("{\"id\":\"5\",\"name\":\"Holidays\",\"cover_photo\":\"51\",\"count\":12}"));

        assertEquals("Holidays", album.getTitle());
        assertEquals("51", album.getCoverPhotoId());
        assertEquals(12, album.getPhotoCount());
    }

    @Test
    public void pagingEndsAtTheLastPage() throws Exception {
        GraphServer server = new GraphServer();
        server.start();
        try {
            // Opening a Session with user_photos gives the provider an active session to query
            // with.
            FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), "user_photos");
            FbSocialProvider provider = new FbSocialProvider();

            // The first page holds three albums and a cursor for the next page.
            PagedResult<Album> first = provider.loadAllAlbums();
            assertEquals(3, first.getItems().size());
            assertNotNull(first.getNext());
            // The second page starts with mountains and has no further cursor, so paging stops.
            PagedResult<Album> last = provider.loadAlbums(first.getNext());
            assertEquals("mountains", last.getItems().get(0).getId());
            assertNull(last.getNext());
            // Mountains holds two photos that fit on one page, so there is no next cursor.
            PagedResult<Photo> photos = provider.loadPhotos(last.getItems().get(0));
            assertEquals(2, photos.getItems().size());
            assertNull(photos.getNext());
        } finally {
            // Clearing the session in finally keeps it from leaking into later tests even if an
            // assertion fails.
            Session.setActiveSession(null);
            server.stop();
        }
    }
}
