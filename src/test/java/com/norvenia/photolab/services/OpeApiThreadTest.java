package com.norvenia.photolab.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.norvenia.photo.opeapi.ImageSpec;
import com.norvenia.photo.opeapi.exceptions.NoSuchTemplate;
import com.norvenia.photolab.events.ProcessingErrorEvent;
import com.norvenia.photolab.events.ResultEvent;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.TemplateInfo;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.utils.ServerSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.PhotoLabServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpeApiThreadTest {

    private final PhotoLabServer server = new PhotoLabServer();
    private OpeProcessor processor;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub server pick a free port; start() returns the one it took.
        ServerSettings.setBase("http://127.0.0.1:" + server.start(0));
        processor = Robolectric.setupService(OpeProcessor.class);
        // Sticky events outlive a test on the default bus. Clearing them means the lookups below
        // see only this test's events.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static Uri upload(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(ServerSettings.getBase() + "/upload.php?o_resize=1").openConnection();
        c.setDoOutput(true);
        // The boundary here must match the one written in the body, and the last one ends with
        // "--".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"file.jpeg\"\r\n"
                + "Content-Type: image/*\r\n\r\n").getBytes("UTF-8"));
        out.write(jpeg.toByteArray());
        out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        out.close();
        // "\\A" reads the whole reply as one token, which is the uploaded image's URL.
        return Uri.parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private void process(long id, String template, boolean animated) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("template", new TemplateModel(id, template, false, false, 1, new float[]{1f}, animated));
        ImageSpec[] images = {new ImageSpec(upload(Color.rgb(200, 40, 40)), null, 0)};
        // run() is called on this thread, so the events are posted before the asserts. The session
        // id of 0.5 must come back in the result.
        new OpeApiThread(processor, images, new TemplateInfo(processor, extras), 0.5).run();
    }

    @Test
    public void imageTemplatePostsTheProcessedPicture() throws Exception {
        process(203, "grayscale", false);

        ResultEvent event = EventBus.getDefault().getStickyEvent(ResultEvent.class);
        assertNotNull(event);
        assertEquals(0.5, event.getSessionId(), 0);
        assertEquals(ResultEvent.Kind.IMAGE, event.kind);
        assertTrue(event.uri.toString().startsWith(ServerSettings.getBase()));
        byte[] jpeg = Files.readAllBytes(new File(event.fileUri.getPath()).toPath());
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int pixel = result.getPixel(40, 30);
        // The input is a strong red (200, 40, 40). After grayscale, red and blue must be close; 10
        // allows for JPEG loss.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 10);
    }

    @Test
    public void animatedTemplatePostsAGif() throws Exception {
        process(401, "animated_glow", true);

        ResultEvent event = EventBus.getDefault().getStickyEvent(ResultEvent.class);
        assertEquals(ResultEvent.Kind.MOVIE, event.kind);
        File gif = new File(event.fileUri.getPath());
        assertTrue(gif.getName().endsWith(".gif"));
        assertTrue(gif.length() > 0);
    }

    @Test
    public void unknownTemplatePostsNoSuchTemplate() throws Exception {
        process(999, "no such effect", false);

        ProcessingErrorEvent event = EventBus.getDefault().getStickyEvent(ProcessingErrorEvent.class);
        assertTrue(event.error instanceof NoSuchTemplate);
        // A failure must post only the error and no result.
        assertEquals(null, EventBus.getDefault().getStickyEvent(ResultEvent.class));
    }

    @Test
    public void collagePhotoNeverOpenedInTheStripIsSentUnrotated() {
        CropNRotateModel turned = new CropNRotateModel(new ImageUriPair(Uri.parse("content://photos/1"), null, null));
        turned.cropNRotateBase.rotation = 90;
        CropNRotateModel unopened = new CropNRotateModel(new ImageUriPair(Uri.parse("content://photos/2"), null, null));
        Map<Uri, Uri> uploaded = new HashMap<>();
        uploaded.put(turned.imageUriPair.localUri, Uri.parse(ServerSettings.getBase() + "/uploads/1.jpg"));
        uploaded.put(unopened.imageUriPair.localUri, Uri.parse(ServerSettings.getBase() + "/uploads/2.jpg"));

        // A photo that was never opened keeps rotation 0 and uses its uploaded URL. The turned one
        // is sent with its 90.
        ImageSpec[] images = processor.buildOpeImagesWithCache(new CropNRotateModel[]{turned, unopened}, uploaded);
        assertEquals(90, images[0].rotation);
        assertEquals(0, images[1].rotation);
        assertEquals(uploaded.get(unopened.imageUriPair.localUri), images[1].uri);
    }
}
