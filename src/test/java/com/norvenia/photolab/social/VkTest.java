/*
 * Drives the VK branch of SocialMainActivity against the local PhotoLabServer. Each flow first
 * signs in through VkLoginActivity's redirect, then moves through the albums, the photos, the
 * account screen and logout. The token is checked directly in the VK_Preferences shared
 * preferences, and every test relies on signIn leaving four albums on screen.
 */
package com.norvenia.photolab.social;

import static com.norvenia.photolab.social.SocialTestSupport.click;
import static com.norvenia.photolab.social.SocialTestSupport.current;
import static com.norvenia.photolab.social.SocialTestSupport.followLink;
import static com.norvenia.photolab.social.SocialTestSupport.socialIntent;
import static com.norvenia.photolab.social.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.social.vk.VkLoginActivity;
import com.norvenia.photolab.utils.SocialSettings;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;
import com.norvenia.qtphotolabpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class VkTest {

    /**
     * Final, unlike the Instagram test, because no test here replaces the server.
     */
    private final PhotoLabServer server = new PhotoLabServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.start(0);
        SocialSettings.setBase(base);
    }

    @After
    public void tearDown() {
        server.stop();
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).drainEvents();
    }

    /**
     * Starts without a session, completes the allow redirect, passes the login result back and
     * waits for the four albums.
     */
    private SocialMainActivity signIn() throws Exception {
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.VK)).setup().get();
        assertTrue(current(activity) instanceof SocialLoginFragment);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VkLoginActivity.class.getName(), started.getComponent().getClassName());

        VkLoginActivity login = Robolectric.buildActivity(VkLoginActivity.class, started).setup().get();
        followLink((WebView) login.findViewById(R.id.webVeiw), "allow");
        // Checked at once with no polling: the VK login finishes during the redirect handling
        // itself.
        assertTrue(login.isFinishing());
        // Passes on whatever result code the login set, so the main activity handles the real
        // outcome.
        shadowOf(activity).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil(() -> current(activity) instanceof AlbumsFragment && ((AlbumsFragment) current(activity)).adapter.getItemCount() == 4);
        return activity;
    }

    @Test
    public void signInFromTheRedirectShowsTheAlbumsWithCoversAndCounts() throws Exception {
        SocialMainActivity activity = signIn();
        assertEquals("vk-stand-in-token", activity.getSharedPreferences("VK_Preferences", Context.MODE_PRIVATE).getString("access_token", null));
        AlbumsFragment albums = (AlbumsFragment) current(activity);
        // The toolbar title switches to the album-selection string once albums are showing.
        assertEquals(activity.getString(R.string.social_select_album),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("forest", albums.adapter.getAlbum(2).getTitle());
        assertEquals(base + "/social/thumbs/forest/1.jpg", albums.adapter.getAlbum(2).getCoverUrl());
        View item = albums.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("forest", ((TextView) item.findViewById(android.R.id.title)).getText().toString());
        // text1 shows the album's photo count as text.
        assertEquals("2", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void anErrorRedirectClosesTheSignInWithItsMessage() throws Exception {
        // Built with no intent; the deny link alone is enough to produce the error result.
        VkLoginActivity login = Robolectric.buildActivity(VkLoginActivity.class).setup().get();
        followLink((WebView) login.findViewById(R.id.webVeiw), "deny");
        assertTrue(login.isFinishing());
        assertEquals("User denied your request", shadowOf(login).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void pickingAPhotoGoesToTheCropScreen() throws Exception {
        final SocialMainActivity activity = signIn();
        // Album 1 has two photos; picking photo 0 should yield the city/1 full-size URL.
        click(((AlbumsFragment) current(activity)).recyclerView, 1);
        waitUntil(() -> current(activity) instanceof SocialPhotosFragment && ((SocialPhotosFragment) current(activity)).adapter.getItemCount() == 2);

        click(((SocialPhotosFragment) current(activity)).recyclerView, 0);
        assertEquals(CropNRotateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ImageUriPair> pairs = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImageUriPair.EXTRA);
        assertEquals(base + "/social/photos/city/1.jpg", pairs.get(0).previewUri.toString());
    }

    @Test
    public void theAccountShowsTheUserAndLogoutReturnsToSignIn() throws Exception {
        final SocialMainActivity activity = signIn();
        // Menu action 4654 is expected to bring up the logout fragment with the signed-in user's
        // name.
        activity.getToolbarMenu().performIdentifierAction(4654, 0);
        waitUntil(() -> current(activity) instanceof SocialLogoutFragment
                && "Sam Sample".equals(((TextView) activity.findViewById(R.id.tvUserName)).getText().toString()));

        activity.findViewById(android.R.id.button1).performClick();
        waitUntil(() -> current(activity) instanceof SocialLoginFragment);
        // Logging out removes the access_token key, so the lookup falls back to null.
        assertNull(activity.getSharedPreferences("VK_Preferences", Context.MODE_PRIVATE).getString("access_token", null));
    }
}
