/*
 * Plays the result file named in the fragment arguments in a GifView and mirrors the fragment
 * lifecycle onto that view, while setting up the toolbar menu of the hosting ResultActivity.
 */
package com.norvenia.photolab.chooser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.controls.gif.GifView;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.qtphotolabpro.R;

public class ResultVideoFragment extends BaseFragment {
    public static final String TAG = AppUtils.getTag(ResultVideoFragment.class);

    private Uri fileUri;
    private boolean hasText;
    private GifView gifView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, with a Uri under file_path and a has_text flag; a missing Uri
        // only leaves the view empty.
        final Bundle args = getArguments();
        fileUri = args.getParcelable("file_path");
        hasText = args.getBoolean("has_text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_video, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
        }
        gifView = (GifView) v.findViewById(android.R.id.primary);

        if (fileUri != null) {
            gifView.setGif(fileUri);
        }

        // Runs on every view creation, so the menu is rebuilt after recreation.
        updateMenu();
    }

    protected void updateMenu() {
        // The host must be a ResultActivity; add_text is shown only when has_text was true.
        ResultActivity activity = (ResultActivity) getActivity();
        activity.inflateToolbarMenu(R.menu.result);

        Menu menu = activity.getToolbarMenu();
        if (menu != null) {
            menu.findItem(R.id.add_text).setVisible(hasText);
        }
    }

    public Uri getFileUri() {
        return fileUri;
    }

    @Override
    public void onResume() {
        super.onResume();
        // gifView is assigned in onViewCreated, which runs before onResume.
        gifView.resume();
    }

    @Override
    public void onPause() {
        gifView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        gifView.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs after the view is gone, so the GifView is released here and nulled to
        // drop the reference. The null check covers a fragment whose view was never created.
        if (gifView != null) {
            gifView.release();
            gifView = null;
        }
    }
}
