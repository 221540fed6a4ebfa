/*
 * Runs PhotoChooserActivity for single-photo templates against a local stub server and checks each
 * way of getting a photo. A gallery pick, the camera and a sample tap each start the crop screen
 * with the photo's model and start CacheAndUpload with its URI. The gallery test also runs the
 * upload service, fetches the uploaded file back over HTTP, and reads it from the recent cache and
 * list. Other tests cover an unknown template id and selecting and deleting recent photos.
 * prepareStorage resets static state so each test gets its own storage roots, database and refill
 * day; it is reused, with start and pickedPhoto, by MultiPhotoChooserFragmentTest.
 */
package com.norvenia.photolab.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.adapters.RecentAdapter;
import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.services.CacheAndUpload;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.utils.ServerSettings;
import com.norvenia.qtphotolabpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserFragmentTest {

    /**
     * A new stub server for each test instance, stopped in tearDown.
     */
    private final PhotoLabServer server = new PhotoLabServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and the port it returns becomes the base
        // address for the app's requests.
        ServerSettings.setBase("http://127.0.0.1:" + server.start(0));
        app = RuntimeEnvironment.getApplication();
        prepareStorage();
    }

    public static void prepareStorage() throws Exception {
        // The write permission is granted so the chooser may use the external DCIM folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public folders lie in the external storage (FileProvider's external-path root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // FileProvider keeps its roots in a static cache; each test has its own folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the database helper is a singleton; each test has its own database file
        Field database = Class.forName("com.norvenia.photolab.database.DatabaseHelper").getDeclaredField("instance");
        database.setAccessible(true);
        // With the instance cleared, the helper is built again for this test's database file.
        database.set(null, null);
        // and the day of its last seasonal refill is kept beside it
        Field refilled = TemplateDao.class.getDeclaredField("lastRefillDay");
        refilled.setAccessible(true);
        // Reset to null, so this test starts with no refill day recorded.
        refilled.set(null, null);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port between tests.
        server.stop();
    }

    public static PhotoChooserActivity start(long templateId, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooserActivity.class);
        intent.putExtra(Intent.EXTRA_UID, templateId);
        intent.putExtra(Intent.EXTRA_TITLE, "template " + templateId);
        // The photo limit: tests here pass 1 and get a PhotoChooserFragment, while the multi-photo
        // tests pass 4.
        intent.putExtra("max", max);
        PhotoChooserActivity activity = Robolectric.buildActivity(PhotoChooserActivity.class, intent).setup().get();
        // Idling runs work the activity posted while starting, before the test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void writeJpeg(File file) throws Exception {
        // mkdirs creates the folder, which may not exist yet, before ImageIO writes into it.
        file.getParentFile().mkdirs();
        // A 120 x 80 RGB image whose left 60 columns are orange; the rest keeps the image's
        // initial black.
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ImageIO.write(img, "jpg", file);
    }

    static Uri pickedPhoto(String name) throws Exception {
        File picked = new File(AppUtils.getFilePath(RuntimeEnvironment.getApplication(), name));
        writeJpeg(picked);
        // The file is handed over as a share URI, the form used as the gallery's result data in
        // these tests.
        return AppUtils.getShareUri(RuntimeEnvironment.getApplication(), picked);
    }

    static CropNRotateModel cropModel(Intent intent) {
        assertEquals(CropNRotateActivity.class.getName(), intent.getComponent().getClassName());
        // Checks that the intent targets the crop screen, then returns its first model.
        return (CropNRotateModel) intent.getParcelableArrayExtra(CropNRotateModel.EXTRA)[0];
    }

    static Intent nextStarted() {
        // Activity starts may be posted, so the main looper is idled before reading the next
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void galleryPickIsUploadedAndListedAsRecent() throws Exception {
        PhotoChooserActivity activity = start(101, 1);
        activity.findViewById(R.id.gallery).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is asked, through GET_CONTENT, for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        Uri uri = pickedPhoto("picked.jpg");
        // The picked URI comes back as the result's data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(uri, cropModel(nextStarted()).imageUriPair.localUri);
        // Service starts are recorded on the application.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(CacheAndUpload.class.getName(), upload.getComponent().getClassName());
        assertEquals(uri, upload.getData());

        ServiceController<CacheAndUpload> service = Robolectric.buildService(CacheAndUpload.class, upload);
        // The service is run by hand with start id 1. stopAndAwait waits up to 30 s and returns
        // each local URI mapped to its uploaded address.
        service.create().startCommand(0, 1);
        Map<Uri, Uri> uploaded = service.get().stopAndAwait(TimeUnit.SECONDS.toNanos(30));
        Uri remote = uploaded.get(uri);
        assertNotNull(remote);

        HttpURLConnection get = (HttpURLConnection) new URL(remote.toString()).openConnection();
        assertEquals(200, get.getResponseCode());
        InputStream in = get.getInputStream();
        // The first two bytes match the start marker of a JPEG stream, the format writeJpeg wrote.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();

        Cursor recent = new RecentCache(app).queryRecent();
        assertTrue(recent.moveToFirst());
        // Column 0 of the newest recent row holds the local URI, and column 1 the remote one.
        assertEquals(uri.toString(), recent.getString(0));
        assertEquals(remote.toString(), recent.getString(1));
        recent.close();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recent_list);
        // The recent list fills asynchronously, so it is polled up to 50 times with 20-ms sleeps
        // until its adapter has items.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_group).getVisibility());
    }

    @Test
    public void aTemplateMissingFromTheCatalogueClosesTheChooser() {
        Intent intent = new Intent(app, PhotoChooserActivity.class);
        // An id that the catalogue has no template for.
        intent.putExtra(Intent.EXTRA_UID, 999999L);
        intent.putExtra("max", 1);
        // Only create is run; the activity is already finishing by then, and destroy ends it.
        ActivityController<PhotoChooserActivity> controller = Robolectric.buildActivity(PhotoChooserActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void cameraWritesToAProviderFileAndKeepsItsRotation() throws Exception {
        // The camera feature is declared present so the capture path can run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PhotoChooserActivity activity = start(101, 1);
        activity.findViewById(R.id.camera).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The capture output is a content URI from the app's FileProvider, not a file path.
        assertEquals("com.norvenia.qtphotolabpro.fileprovider", output.getAuthority());

        PhotoChooserFragment fragment = (PhotoChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("content_fragment_tag");
        File photo = fragment.cameraFile;
        // The capture file lies in DCIM, which prepareStorage places under the external storage
        // root.
        assertTrue(photo.getPath().contains("DCIM"));
        writeJpeg(photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The EXIF orientation is written before the result arrives, so the chooser reads a
        // 90-degree rotation from the file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The camera returns no data intent, so the photo is found through the file given in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        CropNRotateModel model = cropModel(nextStarted());
        // The model refers to the file itself by file URI, and its rotation follows the EXIF tag.
        assertEquals(Uri.fromFile(photo), model.imageUriPair.localUri);
        assertEquals(Integer.valueOf(90), model.cropNRotateBase.rotation);
        assertEquals(Uri.fromFile(photo), shadowOf(app).getNextStartedService().getData());
    }

    @Test
    public void tappingASampleUploadsItForTheCropScreen() throws Exception {
        PhotoChooserActivity activity = start(101, 1);
        ViewGroup samples = (ViewGroup) activity.findViewById(R.id.sampleGroup);
        samples.getChildAt(0).performClick();

        Intent crop = nextStarted();
        Uri sample = cropModel(crop).imageUriPair.localUri;
        // Samples are referenced as android.resource URIs, and getResourceId reads the drawable id
        // back; child 0 is sample1_preview.
        assertEquals("android.resource", sample.getScheme());
        assertEquals(R.drawable.sample1_preview, AppUtils.getResourceId(sample));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(sample, upload.getData());
        // The two defaults differ, so the check fails if either intent lacks session_id; both must
        // carry the same session.
        assertEquals(crop.getDoubleExtra("session_id", 0), upload.getDoubleExtra("session_id", 1), 0);

        ServiceController<CacheAndUpload> service = Robolectric.buildService(CacheAndUpload.class, upload);
        service.create().startCommand(0, 1);
        // Running the service shows that a sample resource uploads too, mapped under its own URI.
        assertNotNull(service.get().stopAndAwait(TimeUnit.SECONDS.toNanos(30)).get(sample));
    }

    @Test
    public void selectedRecentPhotosAreHidden() {
        RecentCache cache = new RecentCache(app);
        // Two recent entries are stored before the chooser starts, so the list shows them from the
        // start.
        cache.put(Uri.parse("content://photos/1"), Uri.parse("http://127.0.0.1/uploads/1.jpg"), null);
        cache.put(Uri.parse("content://photos/2"), Uri.parse("http://127.0.0.1/uploads/2.jpg"), null);
        PhotoChooserActivity activity = start(101, 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recent_list);
        // Laying out the list creates the item views that findViewByPosition returns.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        assertEquals(2, list.getAdapter().getItemCount());

        View first = list.getLayoutManager().findViewByPosition(0);
        // A long click selects the item and shows the delete button.
        assertTrue(first.performLongClick());
        View delete = activity.findViewById(R.id.delete_fab);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Back with a selection active clears the selection instead of closing the chooser.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(((RecentAdapter) list.getAdapter()).getSelectedPositions().isEmpty());

        assertTrue(list.getLayoutManager().findViewByPosition(0).performLongClick());
        // Deleting the selected item removes it from the cache, leaving one row.
        delete.performClick();

        Cursor recent = cache.queryRecent();
        assertEquals(1, recent.getCount());
        recent.close();
    }
}
