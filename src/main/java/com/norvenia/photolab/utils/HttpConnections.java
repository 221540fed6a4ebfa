/*
 * Opens HttpURLConnections that share a 15 s connect timeout, a 60 s read timeout and no caching.
 * They are returned either as plain GETs or wrapped in a MultipartRequest, which switches the
 * method to POST.
 */
package com.norvenia.photolab.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnections {

    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 60000;

    private HttpConnections() {
    }

    /**
     * Only configures the connection; nothing is sent until the caller connects or reads.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    public static HttpURLConnection openGetConnection(String url) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("GET");
        return connection;
    }

    public static MultipartRequest openMultipart(String url) throws IOException {
        return new MultipartRequest(open(url));
    }
}
