/*
 * Checks BitmapDiskCache and BitmapLoader through Robolectric with native graphics. Test photos
 * are drawn with AWT, saved as JPEG and then tagged with an EXIF orientation through
 * ExifInterface. The first two tests cover the rotation kept with a cached entry and keying by
 * URI, including eviction. The third starts a local HttpServer whose handler holds back its
 * response until a second thread that reads the same URI is blocked or finished. The test then
 * expects that read to return the downloaded picture rather than fail.
 */
package com.norvenia.photolab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.norvenia.photolab.models.RotateBitmap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDiskCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a 120x80 JPEG with a blue left third into the app's files directory and sets its EXIF
     * orientation tag. Because the picture is wider than it is tall, a turned copy would show up
     * in its dimensions.
     */
    private Uri photo(String name, int exifOrientation) throws Exception {
        File file = new File(context.getFilesDir(), name);
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 40, 80);
        g.dispose();
        ImageIO.write(img, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    @Test
    public void exifRotationIsKeptBesideTheCachedImage() throws Exception {
        Uri uri = photo("rotated.jpg", ExifInterface.ORIENTATION_ROTATE_90);
        assertFalse(BitmapDiskCache.isCached(context, uri));

        RotateBitmap first = BitmapDiskCache.loadBitmap(context, uri, 2048, 1);
        assertEquals(90, first.getRotation());
        assertTrue(BitmapDiskCache.isCached(context, uri));

        RotateBitmap cached = BitmapDiskCache.loadBitmap(context, uri, 2048, 1);
        assertEquals(90, cached.getRotation());
        // The width is still 120 while the rotation is 90, so the cached pixels are kept unturned
        // and the rotation is carried beside them.
        assertEquals(120, cached.getBitmap().getWidth());
        assertEquals(Integer.valueOf(90), BitmapDiskCache.createDataSource(context, uri).getRotation());
    }

    @Test
    public void anyUriIsAValidKeyAndEachUriHasItsOwnEntry() throws Exception {
        // Each piece is "Photo i&x=%20é", which is 14 characters, so the file name is 8 × 14 + 4 =
        // 116 characters. It contains a space, an ampersand, an equals sign, a percent sign and a
        // non-ASCII letter.
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            name.append("Photo ").append(i).append("&x=%20é");
        }
        Uri uri = photo(name + ".jpg", ExifInterface.ORIENTATION_NORMAL);
        // The sibling differs only by its query string, so a separate entry shows that the whole
        // URI is the key.
        Uri sibling = Uri.parse(uri + "?v=2");

        BitmapDiskCache.loadBitmap(context, uri, 2048, 1);
        assertTrue(BitmapDiskCache.isCached(context, uri));
        assertFalse(BitmapDiskCache.isCached(context, sibling));

        BitmapDiskCache.evict(context, uri);
        assertFalse(BitmapDiskCache.isCached(context, uri));
    }

    @Test
    public void aPictureAskedForDuringItsDownloadIsReadOnceItIsStored() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The handler counts this down when the request arrives, which tells the main thread that
        // the download is under way.
        CountDownLatch received = new CountDownLatch(1);
        AtomicReference<Thread> second = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.countDown();
            Thread t;
            // The handler spins until the loading thread has been published and is BLOCKED on a
            // monitor. A TERMINATED loading thread also ends the spin, so a load that finishes
            // without blocking cannot hang the handler.
            while ((t = second.get()) == null || (t.getState() != Thread.State.BLOCKED
                    && t.getState() != Thread.State.TERMINATED)) {
                Thread.yield();
            }
            exchange.sendResponseHeaders(200, jpeg.size());
            exchange.getResponseBody().write(jpeg.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Uri uri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/held.jpg");
            Thread download = new Thread(() -> {
                try {
                    // Exceptions from the download are ignored here; the outcome is judged through
                    // the loading thread.
                    BitmapDiskCache.downloadBitmap(context, new URL(uri.toString()), 2048, 1);
                } catch (Exception ignore) {
                }
            });
            download.start();
            received.await();
            // The test expects the URI to count as cached while its body has not yet been sent.
            assertTrue(BitmapDiskCache.isCached(context, uri));

            AtomicReference<Object> loaded = new AtomicReference<>();
            Thread load = new Thread(() -> {
                try {
                    // Either the result or the exception is stored, so the assertion message below
                    // shows what went wrong.
                    loaded.set(BitmapLoader.loadUri(context, uri, 2048, 1));
                } catch (Exception e) {
                    loaded.set(e);
                }
            });
            // The thread is published before it starts, so the handler may first see it in state
            // NEW and keeps waiting.
            second.set(load);
            load.start();
            // The loading thread can only finish after the handler responds, and the handler waits
            // for that thread to block, so both joins return only after the response has been
            // sent.
            load.join();
            download.join();
            assertTrue(String.valueOf(loaded.get()), loaded.get() instanceof RotateBitmap);
            // A width of 64 shows that the picture read is the one served here, not some other
            // entry.
            assertEquals(64, ((RotateBitmap) loaded.get()).getBitmap().getWidth());
        } finally {
            // The server is stopped in finally so that its port and threads are released even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
