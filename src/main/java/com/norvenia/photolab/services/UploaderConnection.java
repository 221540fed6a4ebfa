/*
 * Service connection that, once the upload service is bound, starts an UploadThread that carries
 * the photos, template parameters and session id held here. UploadThread reads these fields to
 * build the processing request.
 */
package com.norvenia.photolab.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.TemplateInfo;

class UploaderConnection implements ServiceConnection {
    final OpeProcessor processor;
    final CropNRotateModel[] photos;
    final TemplateInfo params;
    public final double sessionId;

    public UploaderConnection(OpeProcessor processor, CropNRotateModel[] photos, TemplateInfo params, double sessionId) {
        this.processor = processor;
        this.photos = photos;
        this.params = params;
        this.sessionId = sessionId;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i(OpeProcessor.TAG, "UploaderServiceConnector connected with SessionId:" + sessionId);
        // The cast relies on the bound service returning an UploadBinder, which only holds for a
        // binding inside the same process.
        UploadBinder uploadBinder = (UploadBinder) binder;

        CacheAndUpload upload = uploadBinder.getService();

        synchronized (processor) {
            // An earlier upload thread is interrupted and replaced under the processor lock, the
            // same way UploadThread swaps the processing thread.
            if (processor.processingThread != null) {
                processor.processingThread.interrupt();
            }
            processor.processingThread = new UploadThread(this, upload);
            processor.processingThread.start();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
