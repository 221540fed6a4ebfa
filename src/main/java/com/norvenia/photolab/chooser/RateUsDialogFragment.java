/*
 * Prompts the user to rate the app once per installed version code, and finishes the host activity
 * whenever the prompt is dismissed. shouldShow compares the installed version code with the one
 * stored under TAG in the activity's private preferences. Only the rate button stores the current
 * code, so skipping leaves the prompt due again next time.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.norvenia.photolab.MarketConfig;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

public class RateUsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = AppUtils.getTag(RateUsDialogFragment.class);

    /**
     * Shows the dialog when the stored version code is older than the installed one.
     *
     * @return {@code true} if the dialog was shown
     */
    public static boolean shouldShow(FragmentActivity activity) {
        boolean shouldShow = false;
        // Stays 0 when the package lookup fails; compared with a missing entry, which also reads
        // as 0, the dialog is then not added.
        int versionCode = 0;

        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Throwable ignore) {
            Log.e(TAG, "show", ignore);
        }

        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // Example: a stored 12 and an installed 13 add the dialog; a stored 13 and an installed 13
        // do not.
        int lastVersionCode = pref.getInt(TAG, 0);
        if (lastVersionCode < versionCode) {
            RateUsDialogFragment that = new RateUsDialogFragment();
            // The return value reports only that the dialog fragment was added, not that the user
            // has seen it.
            activity.getSupportFragmentManager().beginTransaction().add(that, TAG).commit();
            shouldShow = true;
        }

        return shouldShow;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        return new AlertDialog.Builder(context)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_text)
                .setPositiveButton(R.string.rate_button, this)
                .setNegativeButton(R.string.skip_button, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Activity activity = getActivity();
        // Every click other than the rate button is logged as a skip.
        AnalyticsEvent.logPleaseRate(activity, (id == AlertDialog.BUTTON_POSITIVE) ? "accept" : "skip");
        switch (id) {
            case AlertDialog.BUTTON_POSITIVE:
                try {
                    String packageName = activity.getPackageName();
                    // The version code is stored only after the store intent starts, so a failed
                    // launch leaves the prompt due.
                    startActivity(MarketConfig.market.getMarketIntent(activity,
                                    packageName, "result", "rate_us_dialog")
                    );
                    int versionCode = 0;
                    try {
                        PackageManager manager = activity.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(packageName, 0);
                        versionCode = info.versionCode;
                    } catch (Throwable ignore) {
                        Log.e(TAG, "onClick", ignore);
                    }
                    SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
                    // Writes only when the entry is missing or holds a different code.
                    if (!pref.contains(TAG) || (pref.getInt(TAG, 0) != versionCode)) {
                        pref.edit().putInt(TAG, versionCode).apply();
                    }
                } catch (ActivityNotFoundException anf) {
                    ErrorUtils.showError(activity, TAG, anf);
                }
            // The rate case has no break, so it falls through to here and dismisses as well.
            case AlertDialog.BUTTON_NEGATIVE:
                dismiss();
                break;
            // onCreateDialog sets no neutral button, so this branch only ignores such ids.
            case AlertDialog.BUTTON_NEUTRAL:
            default:
                // does nothing
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            // Any dismissal, by either button or otherwise, finishes the host activity.
            activity.finish();
        }
    }

}
