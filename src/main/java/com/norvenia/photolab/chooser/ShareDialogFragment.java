/*
 * Bottom sheet that lists share targets in a grid. show packs the targets, the base share intent
 * and the template name into arguments, and setupDialog builds the grid and hands taps to
 * ShareItemListener.
 */
package com.norvenia.photolab.chooser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.norvenia.photolab.adapters.ShareAdapter;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;

public class ShareDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = AppUtils.getTag(ShareDialogFragment.class);

    public static ShareDialogFragment show(FragmentManager fm, ArrayList<ResolveInfo> shareList, Intent shareIntent, String templateName) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_share_list", shareList);
        args.putParcelable("extra_share_intent", shareIntent);
        args.putString("extra_template_name", templateName);
        fragment.setArguments(args);
        // The fragment is retained across configuration changes and added by TAG without a
        // container. commit is asynchronous and must happen before the host saves its state.
        fragment.setRetainInstance(true);
        fm.beginTransaction().add(fragment, TAG).commit();
        return fragment;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final Bundle args = getArguments();
        // These values come from the arguments that show sets, so this fragment is meant to be
        // created only through show.
        final ArrayList shareList = args.getParcelableArrayList("extra_share_list");
        final Intent shareIntent = args.getParcelable("extra_share_intent");

        final Context application = getContext();
        final View contentView = LayoutInflater.from(application).inflate(R.layout.share_list, null, false);
        dialog.setContentView(contentView);

        RecyclerView shareListView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        int minWidth = application.getResources().getDimensionPixelSize(R.dimen.share_item_min_width);
        Point canvasSize = AppUtils.getDisplaySize(application);
        // Columns = min(smaller display side / minimum item width, target count): 1080x1920 with
        // 270 px items gives 4, capped to 3 for three targets. An empty list, or a side narrower
        // than minWidth, gives 0, which GridLayoutManager rejects.
        int spanCount = Math.min(Math.min(canvasSize.x, canvasSize.y) / minWidth, shareList.size());
        shareListView.setLayoutManager(new GridLayoutManager(application, spanCount, GridLayoutManager.VERTICAL, false));

        ShareAdapter adapter = new ShareAdapter(application, shareList,
                new ShareItemListener(this, dialog, shareList, shareIntent, application, args));

        shareListView.setAdapter(adapter);
    }
}
