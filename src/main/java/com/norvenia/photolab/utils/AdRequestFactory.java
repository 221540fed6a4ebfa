/*
 * Hook for ad requests that returns the given builder unchanged.
 */
package com.norvenia.photolab.utils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdRequestFactory {

    public static PublisherAdRequest.Builder configure(PublisherAdRequest.Builder builder) {
        return builder;
    }
}
