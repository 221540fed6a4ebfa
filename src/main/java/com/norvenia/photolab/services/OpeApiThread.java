/*
 * Background thread that sends already-uploaded images to the processing API and publishes the
 * outcome. It first derives a signature digest and builds an OpeApiClient, passing verification
 * data only for the Play market. It then calls one of two process overloads depending on the
 * template id. A usable result is posted as a sticky ResultEvent, while an empty result or any
 * throwable goes to the processor's postError. Whatever happens, the processor stops itself if its
 * session is unset or still equals this thread's session.
 */
package com.norvenia.photolab.services;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.norvenia.photo.opeapi.ImageSpec;
import com.norvenia.photo.opeapi.OpeApiClient;
import com.norvenia.photo.opeapi.exceptions.ImageUrlNotFound;
import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.database.RecentCache;
import com.norvenia.photolab.events.ResultEvent;
import com.norvenia.photolab.exceptions.IllegalServerAnswer;
import com.norvenia.photolab.models.TemplateInfo;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.VerificationData;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.security.MessageDigest;

import settings.Market;

class OpeApiThread extends Thread {

    private final ImageSpec[] remoteUris;
    private final TemplateInfo params;
    private final double sessionId;

    final OpeProcessor processor;

    public OpeApiThread(OpeProcessor processor, ImageSpec[] remoteUris, TemplateInfo params, double sessionId) {
        this.processor = processor;
        // Rejecting an empty array matters because run reads remoteUris[0] on the single-image
        // path.
        if (remoteUris.length < 1)
            throw new IllegalArgumentException("remoteUris are empty");
        this.remoteUris = remoteUris;
        this.params = params;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        Log.i(OpeProcessor.TAG, "OpeApiThread.run() with SessionId:" + sessionId);
        // If any step below throws, this stays empty, the exception is only printed, and the
        // client is still built with the empty signature.
        String signature = "";
        try {
            String mgrMthName1 = new String(Base64.decode("Z2V0UGFja2FnZU1hbmFnZXI=", Base64.DEFAULT));
            String mgrMthName2 = new String(Base64.decode("Z2V0UGFja2FnZUluZm8=", Base64.DEFAULT));
            // Both method names come from Base64 strings and are invoked by reflection, the second
            // one on the result of the first, and the final result is cast to PackageInfo.
            Object manager = processor.getClass().getMethod(mgrMthName1).invoke(processor);
            PackageInfo info = (PackageInfo) manager.getClass().getMethod(mgrMthName2, String.class, int.class).invoke(manager, processor.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed; Base64.DEFAULT output ends with a
            // newline, and that newline is part of the string sent.
            Signature sign = info.signatures[0];
            MessageDigest msd = MessageDigest.getInstance("SHA");
            msd.update(sign.toByteArray());
            signature = Base64.encodeToString(msd.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final OpeApiClient api;
        if (MarketConfig.market == Market.Play) {
            api = new OpeApiClient(signature, VerificationData.loadVerificationData(processor.getApplicationContext()));
        } else {
            api = new OpeApiClient(signature);
        }
        int appId = AppUtils.getAppId(processor.getApplicationContext());

        try {
            try {
                processor.postProgress(R.string.progress_unknown, sessionId);
                Pair<Uri, File> result;
                // Template ids of 100000 and above take the single-image call with the id rebased,
                // so 100042 is sent as 42 with only remoteUris[0]; lower ids send every spec along
                // with the template name.
                if (params.templateId >= 100000) {
                    String outDir = AppUtils.getFilePath(processor, "");
                    result = api.process(remoteUris[0],
                            params.templateId - 100000, params.isPremium, appId, params.shareTitle, outDir);
                } else {
                    String outDir = AppUtils.getFilePath(processor, "");
                    result = api.process(remoteUris, params.templateName,
                            appId, params.text, params.shareTitle, params.isPremium, params.isNew, outDir);
                }

                // A result counts only when the pair exists, its uri is non-empty and its file is
                // set. A path ending in "gif" is published as MOVIE and anything else as IMAGE,
                // and the sticky post keeps the event for subscribers that register later.
                if (result != null && !AppUtils.isEmpty(result.first) && result.second != null) {
                    AnalyticsEvent.templateProcessed(processor, params.templateName);
                    EventBus.getDefault().postSticky(new ResultEvent(sessionId,
                            result.second.getAbsoluteFile().getAbsolutePath().endsWith("gif")
                                    ? ResultEvent.Kind.MOVIE
                                    : ResultEvent.Kind.IMAGE, result.first, result.second));
                } else {
                    processor.postError(new IllegalServerAnswer(), sessionId);
                }
            } catch (Throwable e) {
                // On ImageUrlNotFound, the cached entries for the sent uris are deleted using the
                // same single or multi split as the request. Errors here are only printed, the
                // cache is closed in every case, and the original error is still reported.
                if (e instanceof ImageUrlNotFound) {
                    RecentCache cache = new RecentCache(processor);
                    try {
                        if (params.templateId >= 100000) {
                            if (remoteUris[0] != null && remoteUris[0].uri != null) {
                                cache.delete(remoteUris[0].uri);
                            }
                        } else {
                            for (ImageSpec spec : remoteUris) {
                                if (spec != null && spec.uri != null) {
                                    cache.delete(spec.uri);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        AppUtils.closeQuietly(cache);
                    }
                }
                processor.postError(e, sessionId);
            }
        } finally {
            // This runs on every exit path. The lock is the same one UploadThread holds when it
            // swaps threads, and a different non-null session id means a newer job owns the
            // service, so the service is left running.
            synchronized (processor) {
                if (processor.sessionId == null || processor.sessionId == sessionId) {
                    Log.i(OpeProcessor.TAG, "OpeApiThread.run() -> finally {stopSelf()} with SessionId:" + sessionId);
                    processor.stopSelf();
                }
            }
        }
    }
}
