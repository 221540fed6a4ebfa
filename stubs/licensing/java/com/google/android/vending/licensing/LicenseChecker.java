// Stand-in for the Google Play Licensing library (LVL), which is not served on any registry: only what this app uses.
// It plays a licence server that never licenses the app: every check is answered dontAllow(Policy.NOT_LICENSED),
// later, on the checker's own background thread, as LVL answers.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class LicenseChecker {
    private final Handler handler;

    public LicenseChecker(Context context) {
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
        handler.getLooper().quit();
    }
}
