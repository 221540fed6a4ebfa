/*
 * Starts a Play licensing check as soon as it is built and reports the result to a LicenseListener
 * on the main thread. GateCallback passes each verdict to answer, which posts it to a main-looper
 * Handler. destroy clears the listener and releases the checker; after that, checkLicense does
 * nothing and any answer still queued is dropped.
 */
package com.norvenia.photolab.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class LicenseGate {
    private static final String TAG = "LicenseGate";

    private final Activity activity;
    private final boolean silent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LicenseListener listener;
    private LicenseChecker checker;

    public LicenseGate(Activity activity, LicenseListener listener, boolean silent) {
        this.activity = activity;
        this.listener = listener;
        this.silent = silent;
        checker = new LicenseChecker(activity.getApplicationContext());
        checkLicense();
    }

    public void checkLicense() {
        if (checker != null) {
            checker.checkAccess(new GateCallback());
        }
    }

    public void destroy() {
        listener = null;
        if (checker != null) {
            checker.onDestroy();
            checker = null;
        }
    }

    /**
     * The listener is read inside the Runnable, not at post time. If destroy runs or the activity
     * starts finishing before the post runs, the answer is suppressed.
     */
    private void answer(final boolean licensed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LicenseListener l = listener;
                if (l != null && !activity.isFinishing()) {
                    l.onLicenseChecked(licensed);
                }
            }
        });
    }

    private class GateCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            answer(true);
        }

        @Override
        public void dontAllow(int reason) {
            // silent only hides the log line; the listener still receives false.
            if (!silent) {
                Log.w(TAG, "Not licensed, reason " + reason);
            }
            answer(false);
        }
    }
}
