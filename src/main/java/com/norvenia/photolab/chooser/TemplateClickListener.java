/*
 * Handles taps in a template list by mapping the tapped row to the template cursor. It then either
 * opens the pro banner for locked templates or starts the photo chooser with the template's data
 * and a shared-element transition.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;

import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.activities.ProBannerActivity;
import com.norvenia.photolab.adapters.AdapterPosition;
import com.norvenia.photolab.adapters.HolderAction;
import com.norvenia.photolab.loader.BundleHolder;
import com.norvenia.photolab.loader.NoOpStateHolder;
import com.norvenia.photolab.loader.NoOpStateProvider;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;

class TemplateClickListener implements HolderAction {
    final TemplateListFragment fragment;

    TemplateClickListener(TemplateListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @TargetApi(17)
    public void onItemClick(RecyclerView.ViewHolder holder) {
        Activity activity = fragment.getActivity();
        // Taps that arrive while the activity is closing, the fragment is paused or its adapters
        // are missing are dropped.
        if (AppUtils.isFinishingOrDestroyed(activity) || !fragment.isResumed()
                || fragment.adapter == null || fragment.concatAdapter == null) {
            return;
        }

        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !fragment.concatAdapter.isItemEnabled(position)) {
            return;
        }
        AdapterPosition adapterPos = fragment.concatAdapter.resolveItem(position);
        // The list combines several adapters; rows from any adapter other than the template
        // adapter are ignored.
        if (adapterPos.group != fragment.adapter || adapterPos.positionInGroup < 0) {
            return;
        }

        Cursor cursor = fragment.adapter.getCursorAt(adapterPos.positionInGroup);
        if (cursor == null) {
            return;
        }

        // With ads enabled, the default state holder and the default provider both get onStop
        // before the next screen opens.
        if (AppUtils.isAdsEnabled(activity)) {
            BundleHolder bundleHolder = NoOpStateHolder.getDefault();
            if (bundleHolder != null) {
                bundleHolder.onStop();
            }
            bundleHolder = NoOpStateProvider.getDefault();
            if (bundleHolder != null) {
                bundleHolder.onStop();
            }
        }

        String name = cursor.getString(1);
        // A value of 1 in column 6 marks the template as pro. That counts only in the free
        // version, so the paid version never takes the pro path.
        boolean pro = AppUtils.isFreeVersion(activity) && (cursor.getInt(6) == 1);

        if (pro) {
            ProBannerActivity.Kind kind = ProBannerActivity.getBannerKind(activity);
            // A non-null kind other than DEMO opens ProBannerActivity with the kind's ordinal and
            // returns without logging. DEMO or a null kind continues to the chooser with pro set.
            if (kind != null && !ProBannerActivity.Kind.DEMO.equals(kind)) {
                Intent intent = new Intent(activity.getApplicationContext(), ProBannerActivity.class);
                intent.putExtra("banner_kind", kind.ordinal());
                intent.putExtra("extra_template_name", name);
                activity.startActivity(intent);
                return;
            }
        }

        AnalyticsEvent.logTemplateSelected(activity, name, fragment.groupId, fragment.groupName);

        Intent intent = new Intent(activity.getApplicationContext(), PhotoChooserActivity.class);
        intent.putExtra("group_id", fragment.groupId);
        // Cursor columns 0, 2, 3 and 5 supply the template id, max, face-detect and animated
        // extras; a value of 1 means true for the two flags.
        intent.putExtra(android.content.Intent.EXTRA_UID, cursor.getLong(0));
        intent.putExtra(android.content.Intent.EXTRA_TITLE, name);
        intent.putExtra("max", cursor.getInt(2));
        intent.putExtra("is_face_detect", cursor.getInt(3) == 1);
        intent.putExtra("is_animated", cursor.getInt(5) == 1);
        if (AppUtils.isFreeVersion(activity)) {
            intent.putExtra("pro", pro);
        }

        // The tapped item view is shared under both transition names, preview and icons, for the
        // chooser's entry animation.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                Pair.create(holder.itemView, "preview"),
                Pair.create(holder.itemView, "icons")
        );
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
