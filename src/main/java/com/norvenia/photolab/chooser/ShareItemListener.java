/*
 * Starts the tapped share target by copying the base share intent and pinning it to that target's
 * package and activity, then logs the share with the template name.
 */
package com.norvenia.photolab.chooser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

import java.util.ArrayList;

class ShareItemListener implements HolderAction {
    final ShareDialogFragment fragment;
    final Dialog dialog;
    final ArrayList shareList;
    final Intent shareIntent;
    final Context application;
    final Bundle args;

    ShareItemListener(ShareDialogFragment fragment, Dialog dialog, ArrayList shareList, Intent shareIntent, Context application, Bundle args) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.shareList = shareList;
        this.shareIntent = shareIntent;
        this.application = application;
        this.args = args;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // The sheet is dismissed first, even when the tap turns out to be stale.
        dialog.dismiss();

        final int position = holder.getAdapterPosition();
        // Rejects NO_POSITION (-1) and any position past the end of the list.
        if (position < 0 || position >= shareList.size()) {
            return;
        }

        try {
            ResolveInfo info = (ResolveInfo) shareList.get(position);

            // Copying leaves the shared intent unchanged for later taps. The event is logged only
            // after startActivity returns, and any failure is shown through ErrorUtils instead.
            fragment.startActivity(new Intent(shareIntent).setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));

            AnalyticsEvent.shareClicked(application, args.getString("extra_template_name"), info.activityInfo.applicationInfo.packageName);
        } catch (Throwable tr) {
            ErrorUtils.showError(application, ShareDialogFragment.TAG, tr);
        }
    }
}
