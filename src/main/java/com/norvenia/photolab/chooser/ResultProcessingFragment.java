/*
 * Shows a progress screen while a result is produced. When ads are enabled, each fresh view picks
 * either a medium-rectangle banner (adState 1) or an interstitial (adState 2), using a counter
 * kept in shared preferences. The listeners and runnables in this package read and write this
 * fragment's package-private fields: BannerAdListener sets nextBannerTime, and the interstitial
 * listener shows the ad and sets adState to 0. maybeShowResult then calls onCountdownTick at once,
 * after the banner's remaining time, or when the interstitial closes.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import settings.Market;

public class ResultProcessingFragment extends BaseFragment {
    public static final String TAG = AppUtils.getTag(ResultProcessingFragment.class);

    /**
     * Every 2nd counted visit gets an interstitial on the Play market, and every 5th elsewhere.
     */
    private static final int INTERSTITIAL_FREQUENCY = MarketConfig.market == Market.Play ? 2 : 5;

    private TextView progressText;

    private ImageButton skipButton;

    PublisherAdView bannerAd;
    PublisherInterstitialAd interstitialAd;
    private BaseInterstitialAdListener interstitialListener;
    /**
     * 0 means no ad is pending or the interstitial was already shown, 1 means a banner and 2 means
     * an interstitial.
     */
    int adState;

    private int progressResId = R.string.progress_unknown;
    /**
     * Epoch millis before which the result waits on the banner. It stays 0 until a banner loads,
     * and 0 makes the wait end at once.
     */
    long nextBannerTime = 0L;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BitmapLoader.cacheBitmap((Uri) null, (Bitmap) null);

        final Context context = getContext();

        // The showAd(false) call is made only with ads enabled, and the cast there requires a
        // ResultActivity host.
        if (!AppUtils.isAdsEnabled(context)) {
            return;
        }

        ((ResultActivity) getActivity()).showAd(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_processing, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ResultActivity activity = (ResultActivity) getActivity();
        activity.clearToolbarMenu();
        progressText = (TextView) v.findViewById(android.R.id.text1);
        progressText.setTypeface(FontUtils.getTypeface(activity));
        // A restored value goes through setProgressResId, so a missing saved id (read as 0) falls
        // back to progress_unknown.
        setProgressResId(savedInstanceState == null ? R.string.progress_unknown : savedInstanceState.getInt("progress_res_id"));
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(activity, R.color.result_processing_progress), PorterDuff.Mode.SRC_IN);
        }

        if (!AppUtils.isAdsEnabled(activity)) {
            return;
        }

        skipButton = (ImageButton) v.findViewById(R.id.skip);
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new SkipClickListener(this));

        // A fresh view consumes one visit from the counter. A recreated view reuses the saved
        // state, so rotation neither advances the counter nor shows a second interstitial.
        adState = savedInstanceState == null ? chooseAdState(activity) : savedInstanceState.getInt("ad_state");
        switch (adState) {
            case 1:
                try {
                    interstitialListener = null;
                    bannerAd = new PublisherAdView(v.getContext());
                    bannerAd.setAdUnitId(getString(R.string.ad_mob_rect_id_fake_delay_with_skip));
                    bannerAd.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                    bannerAd.setAdListener(new BannerAdListener(this));
                    ViewGroup adContainer = (ViewGroup) v.findViewById(R.id.ad);
                    adContainer.addView(bannerAd);

                    // Posting to the banner view defers the request until the view is attached and
                    // the current callback has returned.
                    bannerAd.post(new BannerLoader(this));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    // A banner that failed midway is destroyed and nulled, so lifecycle calls skip
                    // it and maybeShowResult finds nextBannerTime 0 and shows the result at once.
                    if (bannerAd != null) {
                        try {
                            bannerAd.destroy();
                        } catch (Throwable tr2) {
                            tr2.printStackTrace();
                        }
                        bannerAd = null;
                    }
                }
                break;
            case 2:
                try {
                    // The listener is assigned first, so if setup throws, maybeShowResult still
                    // finds a listener that is not ready and shows the result at once.
                    interstitialListener = new InterstitialAdListener(this);
                    interstitialAd = new PublisherInterstitialAd(activity);
                    interstitialAd.setAdUnitId(getString(R.string.ad_mob_interstitial_id));
                    interstitialAd.setAdListener(interstitialListener);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new InterstitialLoader(this));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("progress_res_id", progressResId);
        if (AppUtils.isAdsEnabled(getContext())) {
            outState.putInt("ad_state", adState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final Context context = getContext();
        if (!AppUtils.isAdsEnabled(context)) {
            return;
        }

        if (bannerAd != null) {
            try {
                bannerAd.resume();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        } else if (interstitialAd != null && interstitialAd.isLoaded() && adState == 2) {
            if (interstitialListener != null) {
                interstitialListener.markReady();
            }
            interstitialAd.show();
            adState = 0;
            AnalyticsEvent.adShown(context, ResultActivity.TAG, interstitialAd.getAdUnitId());
        }
    }

    @Override
    public void onPause() {
        if (AppUtils.isAdsEnabled(getContext()) && bannerAd != null) {
            try {
                bannerAd.pause();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the banner lets BannerLoader and BannerAdListener see that it is
        // gone.
        if (AppUtils.isAdsEnabled(getContext()) && bannerAd != null) {
            try {
                bannerAd.destroy();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            bannerAd = null;
        }
        super.onDestroyView();
    }

    /**
     * Increments a visit counter stored in a preferences file named after TAG and returns 2 on
     * every INTERSTITIAL_FREQUENCY-th visit, otherwise 1. With frequency 2 and a stored value of
     * 1, the counter becomes 2 and 2 % 2 is 0, so 2 is returned and 2 is stored; the next visit
     * gives 3 and a banner.
     */
    private int chooseAdState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        int counter = prefs.getInt("interstitial_ad_counter", 1) + 1;
        int state = 1;
        if (counter % INTERSTITIAL_FREQUENCY == 0) {
            final Bundle args = getArguments();
            boolean pro = args != null && args.getBoolean("pro", false);
            // A pro visit gets a banner and recomputes the same counter next time, so the
            // interstitial turn passes to the next non-pro visit.
            if (pro) {
                // the counter is left unchanged for pro
                return state;
            }
            state = 2;
        }

        prefs.edit()
                .putInt("interstitial_ad_counter", counter)
                .apply();

        return state;
    }

    public void setProgressResId(int progressResId) {
        // Integer.MAX_VALUE and ids of zero or below map to progress_unknown; the text is updated
        // only once the view exists.
        this.progressResId = (progressResId == Integer.MAX_VALUE || progressResId <= 0) ?
                R.string.progress_unknown : progressResId;
        if (progressText != null) {
            progressText.setText(this.progressResId);
        }
    }

    public void maybeShowResult() {
        if (!AppUtils.isAdsEnabled(getContext())) {
            return;
        }

        if (interstitialListener != null) {
            // A shown, still-open interstitial defers the result until it closes, via
            // ShowResultRunnable. An ad that never showed, or has already closed, lets the result
            // through now.
            if (interstitialListener.isReady() && !interstitialListener.isClosed()) {
                interstitialListener.setOnClosedAction(new ShowResultRunnable(this));
            } else {
                onCountdownTick(0);
            }
        } else {
            long now = System.currentTimeMillis();
            // Example: a banner loaded at T sets nextBannerTime to T+5000. Called at T+2000, delay
            // is 3000, so onCountdownTick gets 3000 and the skip button appears.
            long delay = nextBannerTime - now;
            if (delay <= 0) {
                onCountdownTick(0L);
            } else {
                onCountdownTick(delay);
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    }

    void onCountdownTick(long millisUntilFinished) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ResultActivity) {
        }
    }

}
