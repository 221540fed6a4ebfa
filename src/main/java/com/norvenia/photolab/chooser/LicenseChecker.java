/*
 * Synchronous wrapper around the Play licensing checker. It starts an access check and blocks the
 * calling thread until a callback answers or ten seconds pass. It returns true only when allow was
 * called; a denial, a timeout or an interrupt all give false.
 */
package com.norvenia.photolab.chooser;

import android.content.Context;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LicenseChecker {
    private static final long TIMEOUT_SECONDS = 10;

    public static boolean checkLicense(Context context) {
        final AtomicBoolean licensed = new AtomicBoolean(false);
        final CountDownLatch answered = new CountDownLatch(1);
        com.google.android.vending.licensing.LicenseChecker checker =
                new com.google.android.vending.licensing.LicenseChecker(context.getApplicationContext());
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                licensed.set(true);
                answered.countDown();
            }

            @Override
            public void dontAllow(int reason) {
                answered.countDown();
            }
        });
        try {
            // The await result is ignored, because on timeout licensed simply stays false.
            answered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
        } finally {
            // The checker is destroyed whether or not an answer arrived.
            checker.onDestroy();
        }
        return licensed.get();
    }
}
