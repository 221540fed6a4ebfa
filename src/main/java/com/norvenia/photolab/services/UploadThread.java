/*
 * Thread that waits for the upload service to finish, maps the uploaded uris onto the chosen
 * photos and starts the processing thread for them. Every failure, including an empty mapping, is
 * reported to the processor with the connection's session id.
 */
package com.norvenia.photolab.services;

import android.net.Uri;
import android.util.Log;

import com.norvenia.photo.opeapi.ImageSpec;
import com.norvenia.photolab.exceptions.NoPhotoUploadedException;

import java.util.Map;

class UploadThread extends Thread {
    final UploaderConnection connection;
    final CacheAndUpload upload;

    UploadThread(UploaderConnection connection, CacheAndUpload upload) {
        this.connection = connection;
        this.upload = upload;
    }

    @Override
    public void run() {
        try {
            Map<Uri, Uri> uploaded = upload.stopAndAwait(3600000000000L);
            // A null result from the wait is turned into an InterruptedException, so it is
            // reported like any other failure.
            if (uploaded == null) {
                throw new InterruptedException();
            }

            ImageSpec[] remoteUris = connection.processor.buildOpeImagesWithCache(connection.photos, uploaded);

            synchronized (connection.processor) {
                if (remoteUris == null || remoteUris.length == 0) {
                    throw new NoPhotoUploadedException();
                }

                Log.v(OpeProcessor.TAG, "Great! all images are on servers, let's process");

                // Under the processor lock, any previous OpeApiThread is interrupted and replaced,
                // so the processor only references the newest one. OpeApiThread later decides
                // whether to stop the service under this same lock.
                if (connection.processor.opeThread != null) {
                    connection.processor.opeThread.interrupt();
                }
                connection.processor.opeThread = new OpeApiThread(connection.processor, remoteUris, connection.params, connection.sessionId);
                connection.processor.opeThread.start();
            }
        } catch (Throwable throwable) {
            connection.processor.postError(throwable, connection.sessionId);
        }
    }
}
