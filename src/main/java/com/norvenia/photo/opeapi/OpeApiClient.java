/*
 * Sends an image-processing job to a remote service as one XML document over HTTP POST, then
 * downloads the resulting file. The two public process overloads wrap a caricature or collage
 * request and pass it to the private process. That method writes the image entries, a single
 * method entry and the flag tags, posts them to the server base plus "/api/process", and reads the
 * answer with regex tag lookups. A usable answer causes a download of result_url into outDir; any
 * other answer becomes an OpeApiException subclass chosen by toException, or IllegalServerAnswer
 * when no error code is present.
 */
package com.norvenia.photo.opeapi;

import android.net.Uri;
import android.util.Pair;

import com.norvenia.photo.opeapi.exceptions.BadImage;
import com.norvenia.photo.opeapi.exceptions.ImageIsTooLarge;
import com.norvenia.photo.opeapi.exceptions.ImageUrlNotFound;
import com.norvenia.photo.opeapi.exceptions.InvalidRectangle;
import com.norvenia.photo.opeapi.exceptions.NoFace;
import com.norvenia.photo.opeapi.exceptions.NoSuchTemplate;
import com.norvenia.photo.opeapi.exceptions.OpeApiException;
import com.norvenia.photo.opeapi.request.CaricatureRequest;
import com.norvenia.photo.opeapi.request.CollageRequest;
import com.norvenia.photo.opeapi.request.Request;
import com.norvenia.photolab.exceptions.IllegalServerAnswer;
import com.norvenia.photolab.utils.ServerSettings;
import com.norvenia.photolab.utils.VerificationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpeApiClient {

    /**
     * Sent as the "signature" tag on every call.
     */
    private final String apkSignature;
    /**
     * Optional; when null, the signed_data and verification_signature tags are left out of the
     * request.
     */
    private final VerificationData verificationData;

    public OpeApiClient(String apkSignature) {
        this(apkSignature, null);
    }

    public OpeApiClient(String apkSignature, VerificationData verificationData) {
        this.apkSignature = apkSignature;
        this.verificationData = verificationData;
    }

    /**
     * Caricature overload: one image, isNew always false, and effect name "caricature " plus kind,
     * so kind 12 gives "caricature 12".
     */
    public Pair<Uri, File> process(ImageSpec image, long kind, boolean isPremium, int appId, String shareTitle,
                                   String outDir) throws IOException, OpeApiException {
        return process(new ImageSpec[]{image}, new CaricatureRequest(kind, false), "caricature " + kind,
                appId, shareTitle, isPremium, false, outDir);
    }

    /**
     * Collage overload; templateName is both the requested template and the effect name attached
     * to NoSuchTemplate.
     */
    public Pair<Uri, File> process(ImageSpec[] images, String templateName, int appId, String text, String shareTitle,
                                   boolean isPremium, boolean isNew, String outDir) throws IOException, OpeApiException {
        return process(images, new CollageRequest(templateName, text, false), templateName,
                appId, shareTitle, isPremium, isNew, outDir);
    }

    private Pair<Uri, File> process(ImageSpec[] images, Request request, String effectName, int appId, String shareTitle,
                                    boolean isPremium, boolean isNew, String outDir) throws IOException, OpeApiException {
        StringBuilder sb = new StringBuilder("<image_process_call>\n");
        // Images are numbered from 1, so images[0] is written with index 1.
        for (int i = 0; i < images.length; i++) {
            sb.append(RequestBuilder.formatImage(i + 1, images[i]));
        }
        // The request always holds exactly one method, with order 1.
        sb.append("  <methods_list>\n  <method order=\"1\">\n").append(request.toXml()).append("  </method>\n  </methods_list>\n");
        sb.append(RequestBuilder.formatTag("app_id", appId));
        sb.append(RequestBuilder.formatTag("premium", isPremium));
        sb.append(RequestBuilder.formatTag("new", isNew));
        sb.append(RequestBuilder.formatTag("share_title", shareTitle));
        sb.append(RequestBuilder.formatTag("signature", apkSignature));
        if (verificationData != null) {
            sb.append(RequestBuilder.formatTag("signed_data", verificationData.signedData));
            sb.append(RequestBuilder.formatTag("verification_signature", verificationData.signature));
        }
        sb.append("</image_process_call>\n");

        String answer = post(ServerSettings.getBase() + "/api/process", sb.toString());
        String resultUrl = readTag(answer, "result_url");
        String errorCode = readTag(answer, "err_code");
        // Success needs both status OK and a result_url; status OK without result_url falls
        // through to the error handling below.
        if ("OK".equals(readTag(answer, "status")) && resultUrl != null) {
            // The local file name is the text after the last '/': "a/b/res.jpg" gives "res.jpg",
            // and a URL with no '/' gives lastIndexOf -1 plus 1 = 0, so the whole string.
            File file = new File(outDir, resultUrl.substring(resultUrl.lastIndexOf('/') + 1));
            download(resultUrl, file);
            return new Pair<Uri, File>(Uri.parse(resultUrl), file);
        }
        // An answer that is neither a success nor carries err_code cannot be classified.
        if (errorCode == null) {
            throw new IllegalServerAnswer();
        }
        // Integer.parseInt throws NumberFormatException if err_code is not a plain integer.
        throw toException(Integer.parseInt(errorCode), readTag(answer, "description"),
                readTag(answer, "image_url"), effectName);
    }

    /**
     * Codes -2 and -6 and any unlisted code build a BadImage that also carries the image_url from
     * the answer; -1000, -1001 and -1003 return at once without it. For example, -6 gives
     * ImageIsTooLarge with uri set, and -1003 gives NoSuchTemplate tagged with the effect name.
     */
    private static OpeApiException toException(int code, String msg, String uri, String effectName) {
        BadImage badImage;
        switch (code) {
            case -2:
                badImage = new ImageUrlNotFound(msg);
                break;
            case -6:
                badImage = new ImageIsTooLarge(msg);
                break;
            case -1000:
                return new NoFace(msg);
            case -1001:
                return new InvalidRectangle(msg);
            case -1003:
                NoSuchTemplate noSuchTemplate = new NoSuchTemplate(msg);
                noSuchTemplate.effectName = effectName;
                return noSuchTemplate;
            default:
                badImage = new BadImage(code, msg);
        }
        badImage.uri = uri;
        return badImage;
    }

    /**
     * Returns the first match only, non-greedy and with DOTALL so content may span lines, trimmed
     * and with four entities unescaped; &amp; is replaced last so "&amp;lt;" ends as "&lt;", not
     * "<". Returns null when the tag is absent. "<status> OK </status>" gives "OK".
     */
    private static String readTag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
    }

    /**
     * Writes the body as UTF-8, throws IOException on any status other than 200, and returns the
     * whole answer decoded as UTF-8; the connection is disconnected whether or not it succeeds.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(connection.getInputStream(), answer);
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Streams the response straight into the file; the file stream and the connection are each
     * closed in their own finally block.
     */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                copy(connection.getInputStream(), out);
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies until read returns 0 or less, then closes the input; the output stays open, so
     * callers close it.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
    }
}
