/*
 * Streams a multipart/form-data POST over an HttpURLConnection. The caller adds file parts, then
 * calls finish, which writes the closing boundary, closes the body and checks the status. After
 * that come readResponse for the body text and close to release the connection. The body stream
 * opens lazily on the first write, after all the settings made in the constructor.
 */
package com.norvenia.photolab.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class MultipartRequest implements Closeable {

    private static final String LINE_END = "\r\n";

    private final HttpURLConnection connection;
    private final String boundary;
    private OutputStream out;

    MultipartRequest(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        // The boundary is PhotoLab followed by the hex form of System.nanoTime, so each request
        // gets its own value.
        this.boundary = "PhotoLab" + Long.toHexString(System.nanoTime());
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Chunk length 0 lets the connection pick its default chunk size, so the body streams
        // without a known length.
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    private void write(String text) throws IOException {
        if (out == null) {
            out = new BufferedOutputStream(connection.getOutputStream());
        }
        out.write(text.getBytes("UTF-8"));
    }

    public void addFilePart(String name, String fileName, String contentType, InputStream in) throws IOException {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write("Content-Type: " + contentType + LINE_END + LINE_END);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Writes to out directly; out is already open because the header writes above ran
            // first.
            out.write(buffer, 0, count);
        }
        write(LINE_END);
    }

    public MultipartRequest finish() throws IOException {
        write("--" + boundary + "--" + LINE_END);
        out.close();
        int code = connection.getResponseCode();
        // Any status but 200, even another 2xx, throws with the code and message.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        return this;
    }

    public String readResponse() throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The whole body is held in memory and trimmed of surrounding whitespace.
            return bytes.toString("UTF-8").trim();
        } finally {
            AppUtils.closeQuietly(in);
        }
    }

    @Override
    public void close() {
        AppUtils.closeQuietly(out);
        connection.disconnect();
    }
}
