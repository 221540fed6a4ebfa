/*
 * Robolectric tests of the result screen against a local PhotoLabServer. Starting the activity
 * starts OpeProcessor and shows a processing fragment. A sticky ResultEvent carrying the
 * activity's sessionId then swaps in the result, after which menu actions save, share, add text or
 * count toward a rating prompt. setUp uploads a red picture and downloads its bytes once, and
 * saved or shared files are later compared with those bytes. Services never run on their own: each
 * test takes the started Intent from the shadow application and drives the IntentService by hand.
 */
package com.norvenia.photolab.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.norvenia.photolab.chooser.PhotoChooserFragmentTest;
import com.norvenia.photolab.chooser.RateUsDialogFragment;
import com.norvenia.photolab.chooser.ResultFragment;
import com.norvenia.photolab.chooser.ResultProcessingFragment;
import com.norvenia.photolab.chooser.ShareDialogFragment;
import com.norvenia.photolab.chooser.TextEditDialogFragment;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.events.ResultEvent;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.services.DownloadToGallery;
import com.norvenia.photolab.services.OpeApiThreadTest;
import com.norvenia.photolab.services.OpeProcessor;
import com.norvenia.photolab.services.Share;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ServerSettings;
import com.norvenia.qtphotolabpro.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.imageio.ImageIO;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private final PhotoLabServer server = new PhotoLabServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri remote;
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        ServerSettings.setBase("http://127.0.0.1:" + server.start(0));
        // The default bus is a process-wide singleton, so sticky events from an earlier test are
        // cleared first.
        EventBus.getDefault().removeAllStickyEvents();
        PhotoChooserFragmentTest.prepareStorage();
        remote = OpeApiThreadTest.upload(Color.RED);
        // ISO-8859-1 maps each byte to one char and back, so this \\A Scanner round trip returns
        // the raw downloaded bytes unchanged.
        picture = new Scanner(new URL(remote.toString()).openStream(), "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResultActivity start() {
        // The default template is id 201, named sepia.
        return start(new TemplateModel(201, "sepia", false, false, 1, new float[]{1f}, false));
    }

    private ResultActivity start(TemplateModel template) {
        Intent intent = new Intent(app, ResultActivity.class);
        intent.putExtra("template", template);
        // The single CropNRotateModel holds a local file URI and the uploaded remote URI.
        intent.putExtra(CropNRotateModel.EXTRA, new CropNRotateModel[]{new CropNRotateModel(new ImageUriPair(Uri.parse("file:///sdcard/photo.jpg"), null, remote))});
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private void deliverResult(ResultActivity activity, boolean waitForPicture) throws Exception {
        // Writes the picture bytes to result.jpg under the app's file path, then posts a sticky
        // ResultEvent tagged with this activity's sessionId.
        File file = new File(AppUtils.getFilePath(activity, "result.jpg"));
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        EventBus.getDefault().postSticky(new ResultEvent(activity.sessionId, ResultEvent.Kind.IMAGE, remote, file));
        // With waitForPicture, this polls up to 500 times at 10 ms each until the toolbar menu
        // contains menu_share, the sign that the result is shown. Without it, one looper drain is
        // enough.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!waitForPicture || activity.getToolbarMenu() != null && activity.getToolbarMenu().findItem(R.id.menu_share) != null) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the result picture was not shown");
    }

    @Test
    public void resultEventShowsTheResult() throws Exception {
        ResultActivity activity = start();
        Fragment processing = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(processing instanceof ResultProcessingFragment);
        // Processing starts together with the activity, before any result arrives.
        assertEquals(OpeProcessor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        deliverResult(activity, true);

        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(result instanceof ResultFragment);
        // The result fragment must point at the file that arrived in the event.
        assertTrue(((ResultFragment) result).getFileUri().getPath().endsWith("result.jpg"));
    }

    @Test
    public void saveWritesThePictureToPhotoLab() throws Exception {
        // Write permission and mounted storage are both set up before the save is requested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResultActivity activity = start();
        deliverResult(activity, true);
        // Services already started, including OpeProcessor, are cleared so that
        // getNextStartedService returns the download request.
        shadowOf(app).clearStartedServices();

        new ResultMenuItemClickListener(activity).onMenuItemClick(new RoboMenuItem(R.id.download));

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadToGallery.class.getName(), intent.getComponent().getClassName());
        // The service is only created here. Its intent is handled later, so a second thread can
        // answer the media scan.
        final IntentServiceController<DownloadToGallery> controller = Robolectric.buildIntentService(DownloadToGallery.class, intent).create();
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoLab");
        final Thread main = Thread.currentThread();
        // handleIntent blocks this thread until a scan is reported. The helper spins until the
        // main thread is in a timed wait and a saved file exists, or 10 s pass. It then calls
        // onScanned with that file's path.
        Thread scanner = new Thread(new Runnable() {
            @Override
            public void run() {
                long deadline = System.currentTimeMillis() + 10000;
                while ((main.getState() != Thread.State.TIMED_WAITING || dir.listFiles() == null || dir.listFiles().length == 0)
                        && System.currentTimeMillis() < deadline) {
                    Thread.yield();
                }
                controller.get().onScanned(dir.listFiles()[0].getPath(), null);
            }
        });
        scanner.start();
        controller.handleIntent();
        // join ensures onScanned has run before the saved files and the notification are checked.
        scanner.join();

        // The pictures folder must hold exactly one .jpg, byte-identical to the downloaded
        // picture.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.downloaded_title), done.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void textOnTheAnimatedResultIsSentForANewGif() throws Exception {
        // Template 401 from the DAO is the animated one. A MOVIE result carrying an 8x8 GIF makes
        // add_text visible.
        ResultActivity activity = start(new TemplateDao(app).getTemplate(401));
        File gif = new File(AppUtils.getFilePath(activity, "result.gif"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", gif);
        EventBus.getDefault().postSticky(new ResultEvent(activity.sessionId, ResultEvent.Kind.MOVIE, remote, gif));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getToolbarMenu().findItem(R.id.add_text).isVisible());
        shadowOf(app).clearStartedServices();

        new ResultMenuItemClickListener(activity).onMenuItemClick(new RoboMenuItem(R.id.add_text));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG)).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(" Hello ");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The typed text has surrounding spaces, and the new OpeProcessor request must carry it
        // trimmed to "Hello".
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OpeProcessor.class.getName(), service.getComponent().getClassName());
        assertEquals("Hello", service.getStringExtra(Intent.EXTRA_TEXT));
        // The request also carries this activity's sessionId as the double extra session_id,
        // compared with zero tolerance.
        assertEquals(activity.sessionId, service.getDoubleExtra("session_id", 0), 0);
    }

    @Test
    public void saveWithoutStorageSaysSo() throws Exception {
        ResultActivity activity = start();
        deliverResult(activity, true);
        shadowOf(app).clearStartedServices();
        // Storage is unmounted only after the result is shown, so the failure surfaces inside
        // DownloadToGallery as the error_no_storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        new ResultMenuItemClickListener(activity).onMenuItemClick(new RoboMenuItem(R.id.download));
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloadToGallery.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.error_no_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstShareSharesThePicture() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
        ResultActivity activity = start();
        deliverResult(activity, true);
        shadowOf(app).clearStartedServices();

        new ResultMenuItemClickListener(activity).onMenuItemClick(new RoboMenuItem(R.id.menu_share));
        shadowOf(Looper.getMainLooper()).idle();

        // Share must not fail immediately with share_error. The started Share service then has to
        // be run by hand before the sheet appears.
        assertNotEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(Share.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(Share.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        Dialog dialog = sheet.getDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // measure(0, 0) and a fixed layout bind the single row, so its view holder exists and can
        // be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        // The sent stream is a content URI whose last segment names a file under the app's file
        // path holding the picture bytes.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertArrayEquals(picture, Files.readAllBytes(new File(AppUtils.getFilePath(activity, stream.getLastPathSegment())).toPath()));
    }

    @Test
    public void fifthResultAsksForARating() throws Exception {
        // Four results in one activity do not prompt for a rating. Back finishes the activity and
        // stops a service.
        ResultActivity first = start();
        for (int i = 0; i < 4; i++) {
            deliverResult(first, false);
        }
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.TAG));
        assertTrue(first.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());

        // A fifth result, in a new activity, makes back show RateUsDialogFragment instead of
        // finishing, so the count carries over between activities.
        ResultActivity fifth = start();
        deliverResult(fifth, false);
        fifth.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) fifth.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.TAG);
        assertFalse(fifth.isFinishing());

        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the rating opens a VIEW intent naming this app's package and then finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(app.getPackageName()));
        assertTrue(fifth.isFinishing());
    }
}
