/*
 * Drives the Instagram branch of SocialMainActivity from start to finish under Robolectric,
 * against a local PhotoLabServer whose base URL is passed to SocialSettings before each test. Most
 * tests first save a session through InstPreferences, so the activity skips sign-in and goes
 * straight to loading albums. The sign-in test instead follows the redirect from LoginActivity
 * back into the main activity. Loading happens off the main thread, so every check polls with
 * waitUntil, which runs posted main-thread work between attempts. tearDown stops whichever server
 * the field holds and drains the queued analytics events.
 */
package com.norvenia.photolab.social;

import static com.norvenia.photolab.social.SocialTestSupport.click;
import static com.norvenia.photolab.social.SocialTestSupport.current;
import static com.norvenia.photolab.social.SocialTestSupport.followLink;
import static com.norvenia.photolab.social.SocialTestSupport.layout;
import static com.norvenia.photolab.social.SocialTestSupport.socialIntent;
import static com.norvenia.photolab.social.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.TaskProvider;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.social.instagram.InstPreferences;
import com.norvenia.photolab.social.instagram.LoginActivity;
import com.norvenia.photolab.utils.AsyncTask;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

    /**
     * Not final because the failed-load test swaps in a new instance; tearDown stops whichever one
     * the field holds at the end.
     */
    private PhotoLabServer server = new PhotoLabServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port; the returned port becomes the base URL for
        // every request and for the expected cover and photo URLs.
        base = "http://127.0.0.1:" + server.start(0);
        SocialSettings.setBase(base);
    }

    @After
    public void tearDown() {
        server.stop();
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).drainEvents();
    }

    /**
     * Saves a session that includes a profile picture URL, opens the Instagram screen and waits
     * for all six albums. The count of six is only reached after a later page of follows arrives,
     * as the short-screen test shows.
     */
    private SocialMainActivity signedIn() throws Exception {
        new InstPreferences(RuntimeEnvironment.getApplication()).saveSession("instagram-stand-in-token", "1001",
                base + "/social/thumbs/beach/1.jpg", "Sam Sample");
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        waitUntil(() -> current(activity) instanceof AlbumsFragment && ((AlbumsFragment) current(activity)).adapter.getItemCount() == 6);
        return activity;
    }

    @Test
    public void signInFromTheRedirectStoresTheTokenAndShowsTheAlbums() throws Exception {
        // With no saved session, setup() leaves the login fragment showing and LoginActivity
        // already started.
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        assertTrue(current(activity) instanceof SocialLoginFragment);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // LoginActivity is built from the exact intent the main activity sent, so receiveResult
        // can match it to that request below.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        followLink((WebView) login.findViewById(R.id.webVeiw), "allow");
        // Finishing happens some time after the redirect is handled, so it is polled here rather
        // than asserted at once.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not pass results between activities on its own; this delivers
        // LoginActivity's result intent to the main activity.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        assertEquals("instagram-stand-in-token", new InstPreferences(activity).getAccessToken());
        // Only "at least four" is required, because the second page of follows may not have
        // arrived yet.
        waitUntil(() -> current(activity) instanceof AlbumsFragment && ((AlbumsFragment) current(activity)).adapter.getItemCount() >= 4);
    }

    @Test
    public void anErrorRedirectClosesTheSignInWithItsMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The deny link leads to an error redirect; the result intent carries the server's message
        // under the "error" extra.
        followLink((WebView) login.findViewById(R.id.webVeiw), "deny");
        assertTrue(login.isFinishing());
        assertEquals("The user denied your request.", shadowOf(login).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void albumsShowFeedOwnMediaAndEveryPageOfFollowsWithCovers() throws Exception {
        AlbumsFragment albums = (AlbumsFragment) current(signedIn());
        // Expected order: the feed, then the user's own media titled by full name, then followed
        // users as "username — full name".
        String[] titles = {"Feed", "Sam Sample", "beach \u2014 Beach Photos", "city \u2014 City Photos",
                "forest \u2014 Forest Photos", "mountains \u2014 Mountains Photos"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], albums.adapter.getAlbum(i).getTitle());
        }
        // Row 0 expects the same URL the session was saved with; row 3 (city) expects the first
        // thumbnail of that user.
        assertEquals(base + "/social/thumbs/beach/1.jpg", albums.adapter.getAlbum(0).getCoverUrl());
        assertEquals(base + "/social/thumbs/city/1.jpg", albums.adapter.getAlbum(3).getCoverUrl());
        // A null next page means every page of follows has already been merged into the list.
        assertNull(albums.albums.getNext());
    }

    @Test
    public void aFailedLoadShowsItsErrorInTheAppOnlyHidesTheProgressAndTappingTheEmptyViewRetries() throws Exception {
        // The old port is kept so a later server can start where SocialSettings still points,
        // without changing the base URL.
        int port = server.getPort();
        server.stop();
        // The replacement is not started yet, so requests to the port are refused and the activity
        // reports no_connection. The replacement also gives tearDown something to stop.
        server = new PhotoLabServer();
        new InstPreferences(RuntimeEnvironment.getApplication()).saveSession("instagram-stand-in-token", "1001", null, "Sam Sample");
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        final View progress = activity.findViewById(R.id.toolbar_progress);
        // Both conditions are needed: the message may be set before the toolbar progress is
        // hidden.
        waitUntil(() -> activity.errorMessage != null && progress.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.no_connection), activity.errorMessage);
        // The error must appear only inside the activity; no ACTION_SOCIAL_ERROR broadcast may
        // have been sent.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(SocialMainActivity.ACTION_SOCIAL_ERROR.equals(sent.getAction()));
        }
        View empty = activity.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The server restarts on the same port before the tap, so tapping the empty view retries
        // against a working server and fills all six rows.
        server.start(port);
        empty.performClick();
        waitUntil(() -> ((AlbumsFragment) current(activity)).adapter.getItemCount() == 6);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void theNextPageOfAlbumsKeepsTheListWhereItWasScrolled() throws Exception {
        new InstPreferences(RuntimeEnvironment.getApplication()).saveSession("instagram-stand-in-token", "1001", null, "Sam Sample");
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        waitUntil(() -> current(activity) instanceof AlbumsFragment && ((AlbumsFragment) current(activity)).adapter.getItemCount() == 4);
        final AlbumsFragment albums = (AlbumsFragment) current(activity);
        // A 1000 px scroll goes well past the first row; shown > 0 confirms the list actually
        // moved.
        albums.recyclerView.scrollBy(0, 1000);
        int shown = albums.layoutManager.findFirstVisibleItemPosition();
        assertTrue(shown > 0);

        // The test waits for both the appended page and the end of the layout pass, so the first
        // visible position is not read mid-relayout.
        waitUntil(() -> albums.adapter.getItemCount() == 6 && !albums.recyclerView.isLayoutRequested());
        // Appending rows two and three of the follows must not reset the scroll position.
        assertEquals(shown, albums.layoutManager.findFirstVisibleItemPosition());
    }

    @Test
    public void aRowReboundToAnAlbumWithoutCoverShowsNoOtherCover() throws Exception {
        new InstPreferences(RuntimeEnvironment.getApplication()).saveSession("instagram-stand-in-token", "1001", null, "Sam Sample");
        final SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        waitUntil(() -> current(activity) instanceof AlbumsFragment && ((AlbumsFragment) current(activity)).adapter.getItemCount() == 6);
        AlbumsFragment albums = (AlbumsFragment) current(activity);
        // With no picture URL in the session, the own-media album (row 1) has no cover.
        assertNull(albums.adapter.getAlbum(1).getCoverUrl());
        // Forces a layout so a view holder exists for position 0.
        layout(albums.recyclerView);
        final AlbumViewHolder row = (AlbumViewHolder) albums.recyclerView.findViewHolderForAdapterPosition(0);
        // A TaskProvider drawable marks a load that is still running; the wait continues until the
        // real cover image is set.
        waitUntil(() -> row.image.getDrawable() != null && !(row.image.getDrawable() instanceof TaskProvider));

        // Rebinding the same holder to the album with no cover must remove the previous cover, not
        // leave it in place.
        albums.adapter.onBindViewHolder(row, 1);
        assertNull(row.image.getDrawable());

        // Clearing the cache makes the next bind of row 0 start a fresh load, which leaves a
        // TaskProvider drawable that exposes the task.
        albums.adapter.clearCache();
        albums.adapter.onBindViewHolder(row, 0);
        final AbstractBitmapTask load = ((TaskProvider) row.image.getDrawable()).getTask();
        // The holder is rebound before the load ends; once the load finishes, its bitmap must not
        // appear on the row now showing album 1.
        albums.adapter.onBindViewHolder(row, 1);
        waitUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(row.image.getDrawable());
    }

    @Test
    public void pickingAPhotoGoesToTheCropScreenAndReopeningShowsTheLastAlbum() throws Exception {
        final SocialMainActivity activity = signedIn();
        // Position 2 is the beach follow, whose photo list holds two items.
        click(((AlbumsFragment) current(activity)).recyclerView, 2);
        waitUntil(() -> current(activity) instanceof SocialPhotosFragment && ((SocialPhotosFragment) current(activity)).adapter.getItemCount() == 2);

        // With extra_max_count set to 1, picking a single photo completes the selection and
        // finishes the activity.
        click(((SocialPhotosFragment) current(activity)).recyclerView, 1);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropNRotateActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getParcelableArrayExtra(CropNRotateModel.EXTRA).length);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ImageUriPair> pairs = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImageUriPair.EXTRA);
        // localUri holds the thumbnail URL and previewUri the full photo URL; both point at the
        // server, not at local files.
        assertEquals(base + "/social/thumbs/beach/2.jpg", pairs.get(0).localUri.toString());
        assertEquals(base + "/social/photos/beach/2.jpg", pairs.get(0).previewUri.toString());

        // A new activity built from the same intent reopens the last chosen album directly in the
        // photos fragment, as the album id shows.
        final SocialMainActivity again = Robolectric.buildActivity(SocialMainActivity.class, socialIntent(SocialType.INSTAGRAM)).setup().get();
        waitUntil(() -> current(again) instanceof SocialPhotosFragment && ((SocialPhotosFragment) current(again)).adapter.getItemCount() == 2);
        assertEquals("beach/media/recent", ((SocialPhotosFragment) current(again)).getAlbum().getId());
    }

    @Test
    public void theAccountShowsTheUserAndLogoutReturnsToSignIn() throws Exception {
        final SocialMainActivity activity = signedIn();
        // Triggers toolbar menu action 4654, then waits for the logout fragment to show the name
        // saved in the session.
        activity.getToolbarMenu().performIdentifierAction(4654, 0);
        waitUntil(() -> current(activity) instanceof SocialLogoutFragment
                && "Sam Sample".equals(((TextView) activity.findViewById(R.id.tvUserName)).getText().toString()));

        // After the logout button is pressed and the login fragment returns, the stored access
        // token must be gone.
        activity.findViewById(android.R.id.button1).performClick();
        waitUntil(() -> current(activity) instanceof SocialLoginFragment);
        assertNull(new InstPreferences(activity).getAccessToken());
    }
}
