/*
 * Shared helpers for the Robolectric social tests. They build the launch intent, find the fragment
 * on screen, poll until background loads reach the main thread, drive sign-in pages through the
 * WebViewClient and force RecyclerView layout so rows can be found and clicked.
 */
package com.norvenia.photolab.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.norvenia.qtphotolabpro.R;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialTestSupport {

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs all posted main-thread work before each check, so callbacks from background
            // loads become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a success on the last pass still
            // counts; the total wait is bounded at 15 s.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Intent socialIntent(SocialType type) {
        // extra_max_count 1 makes a single pick complete the selection; the crop extra is an empty
        // bundle.
        return new Intent(RuntimeEnvironment.getApplication(), SocialMainActivity.class)
                .putExtra(SocialMainActivity.SOCIAL_TYPE, type.ordinal())
                .putExtra("extra_max_count", 1)
                .putExtra(SocialMainActivity.EXTRA_CROP_N_ROTATE_EXTRA, new android.os.Bundle());
    }

    static Fragment current(SocialMainActivity activity) {
        // Returns the fragment currently in content_frame, which is where the screens replace one
        // another.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // Follows the link with the given id on the sign-in page the WebView was sent to.
    static void followLink(WebView web, String id) throws Exception {
        // The WebView shadow fetches nothing, so the page at its last requested URL is read over
        // HTTP here; the "\A" delimiter reads the whole stream as one token.
        InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Matches only when id comes right before href in double quotes; if the link is not found,
        // the page text becomes the failure message.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError(page);
        }
        // Passing the href to the WebViewClient acts as the navigation that the login screen
        // intercepts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
    }

    static void layout(RecyclerView list) {
        // MeasureSpec value 0 is UNSPECIFIED; the very tall layout bounds then give every row of
        // these short lists a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
    }

    static void click(RecyclerView list, int position) {
        layout(list);
        // If the position still has no holder after layout, this throws NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
