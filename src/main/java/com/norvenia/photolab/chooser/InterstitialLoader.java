/*
 * Runnable posted to the main looper that requests an interstitial through AdRequestFactory; if no
 * ad loads, the listener never becomes ready and maybeShowResult shows the result at once.
 */
package com.norvenia.photolab.chooser;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.norvenia.photolab.utils.AdRequestFactory;

class InterstitialLoader implements Runnable {
    final ResultProcessingFragment fragment;

    InterstitialLoader(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.interstitialAd.loadAd(AdRequestFactory.configure(new PublisherAdRequest.Builder()).build());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }
}
