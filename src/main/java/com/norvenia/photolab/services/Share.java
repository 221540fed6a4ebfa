/*
 * IntentService that downloads a processed result from a url into a local file and announces the
 * outcome on the EventBus. Each intent carries a session id, a result uri and a file name. Results
 * that have text stickers or a .gif url are decoded to a mutable bitmap, get their stickers drawn,
 * and are saved as JPEG at quality 90; other results are streamed to the file unchanged. Success
 * posts an ImageUriEvent with the file uri, and any throwable, including a missing extra, posts a
 * NetworkErrorEvent for the same session.
 */
package com.norvenia.photolab.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.norvenia.photolab.events.ImageUriEvent;
import com.norvenia.photolab.events.NetworkErrorEvent;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.qtphotolabpro.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Share extends IntentService {
    public static final String TAG = AppUtils.getTag(Share.class);

    public Share() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without extras there is no session id to report against, so nothing is posted and the
        // intent is only logged.
        if (intent.getExtras() == null) {
            Log.e(TAG, "Extras must not be null!");
        } else {
            downloadAndSave(intent);
        }
    }

    private void downloadAndSave(Intent intent) {
        Bundle intentExtras = intent.getExtras();
        // getDouble yields 0.0 when the key is absent, and that value is then used as the session
        // in both events.
        double sessionId = intentExtras.getDouble("session_id");
        final String resultUri = intentExtras.getString("result_uri");
        final String fileName = intentExtras.getString("file_name");

        try {
            if (TextUtils.isEmpty(resultUri)) {
                throw new IllegalArgumentException("Invalid result uri");
            } else if (TextUtils.isEmpty(fileName)) {
                throw new IllegalArgumentException("Invalid file name");
            }
            URL url = new URL(resultUri);
            final File file = new File(AppUtils.getFilePath(this, fileName));

            Parcelable[] stickersSrc = intentExtras.getParcelableArray(TextSticker.EXTRA);
            // Copies the parcelables into a typed TextSticker array; an absent or empty extra
            // becomes null, so the sticker checks below skip drawing.
            TextSticker[] stickers = stickersSrc != null && stickersSrc.length > 0 ? ArrayUtils.copyOf(stickersSrc, stickersSrc.length, TextSticker[].class) : null;

            // Images with stickers and GIFs are decoded and re-encoded as JPEG, everything else is copied as is
            if (stickers != null && stickers.length > 0 || resultUri.endsWith(".gif")) {
                InputStream stream = url.openStream();
                Bitmap bitmap;
                try {
                    bitmap = BitmapLoader.decodeMutable(stream);
                } finally {
                    AppUtils.closeQuietly(stream);
                }

                // A failed decode becomes an exception carrying a localized message, which is then
                // reported as a NetworkErrorEvent.
                if (bitmap == null) {
                    throw new Exception(getString(R.string.error_no_image));
                }

                if (stickers != null && stickers.length > 0) {
                    TextSticker.drawStickers(this, bitmap, stickers, null);
                }

                FileOutputStream destOut = new FileOutputStream(file);
                try {
                    // The bitmap is recycled only after compress returns, and the output stream is
                    // closed either way.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, destOut);
                    bitmap.recycle();
                } finally {
                    AppUtils.closeQuietly(destOut);
                }
            } else {
                InputStream stream = url.openStream();
                try {
                    AppUtils.copyToFile(stream, file);
                } finally {
                    AppUtils.closeQuietly(stream);
                }
            }

            EventBus.getDefault().post(new ImageUriEvent(sessionId, Uri.fromFile(file)));
        } catch (Throwable e) {
            EventBus.getDefault().post(new NetworkErrorEvent(sessionId, e));
        }
    }
}
