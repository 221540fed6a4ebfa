/*
 * Exercises OpeApiClient end to end against a local PhotoLabServer. Each test uploads a small
 * generated JPEG through a hand-built multipart request, then asks the client to apply a named
 * template. The checks cover a processed output file, an unknown template name and an image URL
 * the server does not hold. setUp points ServerSettings at the freshly started server, and both
 * upload and process rely on that base URL.
 */
package com.norvenia.photo.opeapi;

import android.net.Uri;
import android.util.Pair;

import com.norvenia.photo.opeapi.exceptions.ImageUrlNotFound;
import com.norvenia.photo.opeapi.exceptions.NoSuchTemplate;
import com.norvenia.photolab.utils.ServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import stubserver.PhotoLabServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OpeApiClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PhotoLabServer server = new PhotoLabServer();
    private byte[] jpeg;

    @Before
    public void setUp() throws Exception {
        // The port returned by start forms the base URL that every request in this class uses.
        ServerSettings.setBase("http://127.0.0.1:" + server.start(0));
        // The upload is an 80x60 orange oval encoded as JPEG. The later check expects a result 60
        // pixels wide, which differs from this source width.
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillOval(10, 10, 50, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        jpeg = out.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Uri upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerSettings.getBase() + "/upload.php?o_resize=1").openConnection();
        c.setDoOutput(true);
        // The multipart body is written by hand. Its boundary XyZ must match this header, and the
        // body ends with the closing --XyZ-- marker.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"file.jpeg\"\r\n"
                + "Content-Type: image/*\r\n\r\n").getBytes("UTF-8"));
        out.write(jpeg);
        out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        out.close();
        // The \\A delimiter makes Scanner return the entire response body as one token, which is
        // parsed as the uploaded image's URI.
        return Uri.parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private Pair<Uri, File> process(Uri uri, String template) throws Exception {
        // Sends a single ImageSpec built from the given URI, writes output under the temporary
        // folder, and returns the result URI and file.
        return new OpeApiClient("sig\n").process(new ImageSpec[]{new ImageSpec(uri, null, 90)}, template, 1, "Hi",
                null, false, false, tmp.getRoot().getPath());
    }

    @Test
    public void processesUploadedImage() throws Exception {
        Pair<Uri, File> result = process(upload(), "Pencil sketch");
        assertTrue(result.second.exists());
        // The output bytes must differ from the uploaded JPEG, so returning the input unchanged
        // fails the test.
        assertFalse(Arrays.equals(jpeg, Files.readAllBytes(result.second.toPath())));
        assertEquals(60, ImageIO.read(result.second).getWidth());
    }

    @Test(expected = NoSuchTemplate.class)
    public void unknownTemplate() throws Exception {
        process(upload(), "no such effect");
    }

    @Test(expected = ImageUrlNotFound.class)
    public void unknownImage() throws Exception {
        process(Uri.parse(ServerSettings.getBase() + "/uploads/none.jpg"), "sepia");
    }
}
