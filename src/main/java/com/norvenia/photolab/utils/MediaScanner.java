/*
 * Adds one file to the system media index. The constructor connects, the connect callback scans
 * the path, and completion passes the Uri to the listener and disconnects.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String path;
    private final ScanListener listener;
    private final MediaScannerConnection connection;

    public MediaScanner(Context context, String path, ScanListener listener) {
        this.path = path;
        this.listener = listener;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    /**
     * release sits in finally so the connection is dropped even when no Uri comes back or the
     * listener throws.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            if (uri != null && listener != null) {
                listener.onScanned(path, uri);
            }
        } finally {
            release();
        }
    }

    public void release() {
        if (connection.isConnected()) {
            connection.disconnect();
        }
    }
}
