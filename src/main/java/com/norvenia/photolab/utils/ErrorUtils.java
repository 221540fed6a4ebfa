/*
 * Logs an error and shows a matching message as a long toast.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvenia.photolab.exceptions.CouldNotOpenImageException;
import com.norvenia.photolab.exceptions.ExternalStorageAbsent;
import com.norvenia.photolab.exceptions.InvalidImageException;
import com.norvenia.qtphotolabpro.R;

import java.io.IOException;

public class ErrorUtils {

    private ErrorUtils() {
    }

    public static void showError(Context context, String tag, Throwable error) {
        Log.e(tag, "error", error);
        // Logging happens even with no context; only the toast is skipped.
        if (context == null) {
            return;
        }
        // The application context is kept so the posted toast does not reference the given
        // context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String message;
        // Specific types are tested before IOException, so they keep their own message even if
        // they extend it.
        if (error instanceof CouldNotOpenImageException || error instanceof InvalidImageException) {
            message = appContext.getString(R.string.error_io_could_not_open_photo);
        } else if (error instanceof ExternalStorageAbsent) {
            message = appContext.getString(R.string.error_no_storage);
        } else if (error instanceof IOException) {
            message = appContext.getString(R.string.no_connection);
        } else {
            // Falls back to the class name when there is no message; a null error gives empty
            // text.
            String text = error == null ? null : error.getMessage();
            if (text == null) {
                text = error == null ? "" : error.getClass().getSimpleName();
            }
            message = appContext.getString(R.string.error_unknown, text);
        }
        // Posting to the main looper lets callers report errors from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
