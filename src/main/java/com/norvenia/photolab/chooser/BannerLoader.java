/*
 * Runnable posted to the banner view's queue; it builds a request through AdRequestFactory and
 * loads it into the fragment's current banner.
 */
package com.norvenia.photolab.chooser;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvenia.photolab.utils.AdRequestFactory;

class BannerLoader implements Runnable {
    final ResultProcessingFragment fragment;

    BannerLoader(ResultProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The field is read once, since onDestroyView may null it before this posted task runs;
        // any load error is only printed.
        PublisherAdView bannerAd = fragment.bannerAd;
        if (bannerAd != null) {
            try {
                bannerAd.loadAd(AdRequestFactory.configure(new PublisherAdRequest.Builder()).build());
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
