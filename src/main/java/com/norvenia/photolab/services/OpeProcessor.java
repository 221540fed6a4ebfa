/*
 * Starts server-side template processing for a set of cropped images, identified by a session id.
 * onStartCommand turns the crop models into ImageSpec entries whose image URIs are already on the
 * server, taken from a preview URI, an uploaded-URI map or RecentCache. If every image resolves,
 * it starts an OpeApiThread; otherwise it binds to a running CacheAndUpload through an
 * UploaderConnection. Each new start interrupts the previous session's work under a lock on this
 * service. Errors and progress go out as sticky EventBus events tagged with the session id.
 */
package com.norvenia.photolab.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.norvenia.photo.opeapi.ImageSpec;
import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.chooser.LicenseChecker;
import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.events.ProcessingErrorEvent;
import com.norvenia.photolab.events.ProgressEvent;
import com.norvenia.photolab.exceptions.LicenceException;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.TemplateInfo;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.InterruptedIOException;
import java.util.Map;

import settings.Market;

public class OpeProcessor extends Service {
    public static final String TAG = AppUtils.getTag(OpeProcessor.class);

    /**
     * Holds the session of the latest start; postError logs it next to the session of a discarded
     * error.
     */
    Double sessionId;
    Thread processingThread;
    OpeApiThread opeThread;
    private UploaderConnection uploaderConnection;

    /**
     * Opens a RecentCache just for this lookup and closes it even when buildOpeImages throws.
     */
    ImageSpec[] buildOpeImagesWithCache(CropNRotateModel[] models, Map<Uri, Uri> uploadedUris) {
        RecentCache cache = new RecentCache(this);
        try {
            return buildOpeImages(models, uploadedUris, cache);
        } finally {
            AppUtils.closeQuietly(cache);
        }
    }

    /**
     * Returns null as soon as one image has no known remote URI, never a partly filled array; an
     * empty models array gives an empty result.
     */
    public static ImageSpec[] buildOpeImages(CropNRotateModel[] models,
                                             Map<Uri, Uri> uploadedUris,
                                             RecentCache cache) {
        ImageSpec[] result = new ImageSpec[models.length];
        for (int i = 0; i < models.length; i++) {
            CropNRotateModel model = models[i];
            ImageUriPair pair = models[i].imageUriPair;
            // With a preview URI, the model builds its own spec through toImageSpec without a
            // remote lookup.
            if (!AppUtils.isEmpty(pair.previewUri)) {
                result[i] = model.toImageSpec();
            } else {
                // Without a preview the local URI is required; an empty one throws, and
                // onStartCommand posts that through postError.
                if (AppUtils.isEmpty(pair.localUri)) {
                    throw new NullPointerException("local Uri");
                }
                Uri remoteUri = null;
                // An entry in the uploaded map wins over the cache; with a null map only the cache
                // is consulted.
                if (uploadedUris != null && uploadedUris.containsKey(pair.localUri)) {
                    remoteUri = uploadedUris.get(pair.localUri);
                } else {
                    remoteUri = cache.findUri(pair.localUri);
                }
                // E.g. with three models where the second has no preview and its local URI is in
                // neither the map nor the cache, the whole result is null.
                if (remoteUri == null) {
                    return null;
                }
                result[i] = new ImageSpec(remoteUri,
                        model.cropNRotateBase.cropRect,
                        model.cropNRotateBase.rotation);
            }
        }
        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is logged and the service is not restarted for it. The
        // START_REDELIVER_INTENT returns below make the system redeliver the last intent after the
        // process is killed.
        if (intent == null) {
            Log.wtf(TAG, "intent is null");
            super.onStartCommand(intent, flags, startId);
            return START_NOT_STICKY;
        }
        super.onStartCommand(intent, flags, startId);

        Bundle arguments = intent.getExtras();
        TemplateInfo model = new TemplateInfo(this, arguments);
        Parcelable[] temp = arguments.getParcelableArray(CropNRotateModel.EXTRA);
        // A missing crop model array throws out of onStartCommand instead of being posted as an
        // event.
        if (temp == null) {
            throw new IllegalArgumentException("CropNRotateModel is null!");
        }
        CropNRotateModel[] cropModels = ArrayUtils.copyOf(temp, temp.length, CropNRotateModel[].class);

        // Holding the lock on this keeps a new start and onDestroy from interleaving while threads
        // and the connection are swapped.
        synchronized (this) {
            // Bundle.getDouble gives 0.0 when the extra is missing.
            sessionId = arguments.getDouble("session_id");
            Log.i(TAG, "onStartCommand with SessionId:" + sessionId);

            ImageSpec[] images;
            try {
                // A failed lookup, such as a missing local URI, is posted and ends this start
                // before the earlier session is touched.
                images = buildOpeImagesWithCache(cropModels, null);
            } catch (Throwable ex) {
                postError(ex, sessionId);
                return START_REDELIVER_INTENT;
            }
            //stop any late
            if (processingThread != null) {
                processingThread.interrupt();
                processingThread = null;
            }
            if (opeThread != null) {
                opeThread.interrupt();
                opeThread = null;
            }
            if (uploaderConnection != null) {
                try {
                    // Unbinding a connection that is no longer bound throws, and that is ignored.
                    unbindService(uploaderConnection);
                } catch (Throwable ex) {/*ignore*/}
            }

            // Only the Play build checks the licence. A check that throws counts as licensed, and
            // a negative result is posted as LicenceException.
            if (MarketConfig.market == Market.Play) {
                boolean licensed = true;
                try {
                    licensed = LicenseChecker.checkLicense(this);
                } catch (Exception ignore) {
                }
                if (!licensed) {
                    postError(new LicenceException(), sessionId);
                    return START_REDELIVER_INTENT;
                }
            }

            // An empty crop model list also lands here, since it yields a zero-length array. The
            // uploader is bound only when it is already running, and BIND_NOT_FOREGROUND keeps the
            // binding from raising its process to foreground priority.
            if (images == null || images.length < 1) {
                Log.v(TAG, "Ok, we have no all images uploaded, let's ask uploader");
                if (AppUtils.isServiceRunning(this, CacheAndUpload.class)) {
                    uploaderConnection = new UploaderConnection(this, cropModels, model, sessionId);
                    bindService(new Intent(this, CacheAndUpload.class),
                            uploaderConnection, Context.BIND_NOT_FOREGROUND);
                } else {
                    postError(new IllegalStateException("Can't find uploaded images"), sessionId);
                }
            } else {
                Log.v(TAG, "Great! all images are on servers, let's process");
                // Logs the template analytics event before the worker thread is created.
                AnalyticsEvent.logTemplateBeforeApply(this, model.templateName);
                try {
                    opeThread = new OpeApiThread(this, images, model, sessionId);
                    opeThread.start();
                } catch (Throwable ex) {
                    postError(ex, sessionId);
                }
            }

            return START_REDELIVER_INTENT;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void postError(Throwable error, double sessionId) {
        // Interruptions come from this service stopping an older session's work, so they are only
        // logged; they neither reach subscribers nor stop the service.
        if (error instanceof InterruptedException
                || error instanceof InterruptedIOException) {
            Log.e(TAG, "Ignored error, old result uploader thread (OpeApiThread with SessionId: "
                    + sessionId + ") was destroyed by new with SessionId: " + this.sessionId, error);
            return;
        }
        // Any other error is posted sticky and stops the service, whichever session it came from.
        EventBus.getDefault().postSticky(new ProcessingErrorEvent(sessionId, error));
        stopSelf();
    }

    void postProgress(int progressResId, double sessionId) {
        // Posted sticky, so a late subscriber still sees the latest progress resource id.
        EventBus.getDefault().postSticky(new ProgressEvent(sessionId, progressResId));
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy() with SessionId:" + sessionId);
        // Repeats the teardown from onStartCommand under the same lock.
        synchronized (this) {
            if (processingThread != null) {
                processingThread.interrupt();
                processingThread = null;
            }
            if (opeThread != null) {
                opeThread.interrupt();
                opeThread = null;
            }
            if (uploaderConnection != null) {
                try {
                    unbindService(uploaderConnection);
                } catch (Throwable ex) {/*ignore*/}
            }
        }
        super.onDestroy();
    }
}
