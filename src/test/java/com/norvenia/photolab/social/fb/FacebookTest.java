/*
 * Drives the Facebook branch against GraphServer. FacebookSignIn opens a Session with the given
 * permission before SocialMainActivity is launched. The helpers poll the RecyclerViews until the
 * expected rows have holders. Tests then open an album, pick a photo, view the account and log
 * out, and also check the route from PhotoChooserActivity's network dialog. tearDown clears the
 * active Session, so every test starts signed out.
 */
package com.norvenia.photolab.social.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.loader.TaskProvider;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.social.SocialType;
import com.norvenia.photolab.utils.analytics.AnalyticsManager;
import com.norvenia.qtphotolabpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.FacebookSignIn;
import stubserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private final GraphServer server = new GraphServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // earlier tests' activities are never destroyed, so they stay registered with the app-wide LocalBroadcastManager
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Setting the static singleton to null makes the next getInstance call create a fresh
        // manager with no receivers.
        broadcasts.set(null, null);
    }

    @After
    public void tearDown() {
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).drainEvents();
        // Without this, the Session opened by one test would still be active in the next.
        Session.setActiveSession(null);
        server.stop();
    }

    /**
     * Holds the Session from the latest open call so tests can check that it was closed.
     */
    private Session signedIn;

    private SocialMainActivity open(String permission) throws Exception {
        // The permission decides the outcome: without user_photos the activity logs out instead of
        // loading albums.
        signedIn = FacebookSignIn.signIn(RuntimeEnvironment.getApplication(), permission);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialMainActivity.class)
                .putExtra("social_type", SocialType.FACEBOOK.ordinal())
                .putExtra("extra_max_count", 1)
                .putExtra("crop_n_rotate_activity_extra", new Bundle());
        SocialMainActivity activity = Robolectric.buildActivity(SocialMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView albums(SocialMainActivity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Also waits for row 0's holder, so item() can then be called without a null holder.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static RecyclerView photos(SocialMainActivity activity) throws Exception {
        // Clicks album 1 (City), then waits for its two photos and a holder for the second one.
        item(albums(activity), 1).performClick();
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.rvPhotos);
        waitFor(() -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(1) != null);
        return photos;
    }

    private static void account(SocialMainActivity activity) throws Exception {
        albums(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(4654, 0);
        // Opens the account screen via menu action 4654 and waits until the user name shows.
        waitFor(() -> GraphServer.USER_NAME.equals(text(activity.findViewById(android.R.id.content), R.id.tvUserName)));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Tries up to 300 times with 20 ms sleeps. On timeout it returns without failing and
        // leaves the following assertions to report it. The final idle runs work posted after the
        // last check.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Drawable cover(RecyclerView list, int position) {
        // The cover sits in the android.R.id.primary image inside the row.
        return ((ImageView) item(list, position).findViewById(android.R.id.primary)).getDrawable();
    }

    @Test
    public void facebookIsChosenInTheChoosersSocialDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooserActivity.class)
                .putExtra(Intent.EXTRA_UID, 101L).putExtra("max", 1);
        PhotoChooserActivity chooser = Robolectric.buildActivity(PhotoChooserActivity.class, intent).setup().get();
        idle();

        // The from_fb button opens a dialog listing networks; entry 0 must lead to the Facebook
        // screen.
        chooser.findViewById(R.id.from_fb).performClick();
        idle();
        ListView networks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        idle();

        // The chooser starts SocialMainActivity for a result, with the Facebook ordinal under
        // social_type.
        Intent social = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(SocialMainActivity.class.getName(), social.getComponent().getClassName());
        assertEquals(SocialType.FACEBOOK.ordinal(), social.getIntExtra("social_type", -1));
    }

    @Test
    public void albumsShowWithCoversTitlesAndCounts() throws Exception {
        RecyclerView list = albums(open("user_photos"));
        // The test waits until the cover is a real drawable rather than a TaskProvider
        // placeholder.
        waitFor(() -> cover(list, 0) != null && !(cover(list, 0) instanceof TaskProvider));

        assertEquals("Beach", text(item(list, 0), android.R.id.title));
        assertEquals("2", text(item(list, 0), android.R.id.text1));
        assertEquals("City", text(item(list, 1), android.R.id.title));
        // Depending on how the image was set, the cover may be a plain bitmap or a fade
        // transition.
        assertTrue(cover(list, 0) instanceof BitmapDrawable || cover(list, 0) instanceof TransitionDrawable);
    }

    @Test
    public void theNextPageOfAlbumsIsAdded() throws Exception {
        RecyclerView list = albums(open("user_photos"));
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);

        // Four in total: three from the first page plus the fourth, Mountains, from the next page,
        // which matches FbGraphAnswerTest's paging.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Mountains", text(item(list, 3), android.R.id.title));
    }

    @Test
    public void anAlbumOpensWithItsPhotos() throws Exception {
        RecyclerView photos = photos(open("user_photos"));

        assertEquals(2, photos.getAdapter().getItemCount());
    }

    @Test
    public void aPickedPhotoGoesOnToTheCropScreen() throws Exception {
        SocialMainActivity activity = open("user_photos");
        item(photos(activity), 1).performClick();

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropNRotateActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the full size of the picked photo as 480 by 640.
        assertEquals("480x640", crop.getIntExtra("full_size_x", 0) + "x" + crop.getIntExtra("full_size_y", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ImageUriPair> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImageUriPair.EXTRA);
        // The preview URL keeps the graph.facebook.com host rather than the stub server's address.
        assertEquals("https://graph.facebook.com/social/photos/city/2.jpg", picked.get(0).previewUri.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAccountShowsTheUsersName() throws Exception {
        SocialMainActivity activity = open("user_photos");
        account(activity);

        assertEquals(GraphServer.USER_NAME, text(activity.findViewById(android.R.id.content), R.id.tvUserName));
    }

    @Test
    public void logOutReturnsToTheSignInButton() throws Exception {
        SocialMainActivity activity = open("user_photos");
        account(activity);

        activity.findViewById(android.R.id.button1).performClick();
        idle();

        // Logout must close the very Session that open() signed in with.
        assertTrue(signedIn.isClosed());
        assertNotNull(activity.findViewById(R.id.llLogin));
        assertEquals("Sign in to Facebook", text(activity.findViewById(android.R.id.content), android.R.id.button1));
    }

    @Test
    public void withoutUserPhotosItLogsOut() throws Exception {
        SocialMainActivity activity = open("public_profile");

        // With only public_profile granted, the activity closes the Session while opening and
        // shows the sign-in layout.
        assertTrue(signedIn.isClosed());
        assertNotNull(activity.findViewById(R.id.llLogin));
    }
}
