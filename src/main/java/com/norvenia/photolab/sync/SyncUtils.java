/*
 * Pulls the promo feed from the server and applies it locally: the message's ticker is saved to
 * the seasonal preferences, and when the message carries templates they replace the stored
 * seasonal ones, stamped with the current time. Network and parse failures propagate to the caller
 * as IOException or JSONException. The work is blocking network I/O, so it must run off the main
 * thread.
 */
package com.norvenia.photolab.sync;

import android.content.Context;

import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.models.notifications.PromoMessage;
import com.norvenia.photolab.models.notifications.PromoMessageWithTemplates;
import com.norvenia.photolab.utils.ServerSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SyncUtils {

    private SyncUtils() {
    }

    public static void performSync(Context context) throws IOException, JSONException {
        PromoMessage message = PromoMessage.parse(new JSONObject(download(ServerSettings.getBase() + "/promo.json")));
        // The ticker is written before the templates, so it stays saved even if the template
        // update fails.
        context.getSharedPreferences("seasonal", Context.MODE_MULTI_PROCESS).edit()
                .putString("ETicker", message.ticker).apply();
        if (message instanceof PromoMessageWithTemplates) {
            TemplateDao dao = new TemplateDao(context);
            try {
                dao.replaceSeasonal(((PromoMessageWithTemplates) message).templates, System.currentTimeMillis());
            } finally {
                dao.close();
            }
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 aborts the sync before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Sync failed: HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // The whole body is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
