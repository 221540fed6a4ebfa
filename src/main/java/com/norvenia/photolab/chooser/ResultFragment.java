/*
 * Shows an image from a file Uri with read-only text stickers. The arguments supply the Uri, a
 * session id, the stickers and an optional zoom flag, and a BitmapLoadTask decodes the image in
 * the background. When the task finishes, it sets the bitmap field and then calls applyBitmap and
 * showResultMenu. The view's transform survives recreation through the saved instance state.
 */
package com.norvenia.photolab.chooser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.controls.stickers.StickersImageView;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.models.TransformData;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.qtphotolabpro.R;

public class ResultFragment extends BaseFragment {
    public static final String TAG = AppUtils.getTag(ResultFragment.class);
    private StickersImageView stickersView;
    private TransformData transformData;
    /**
     * Only the latest task is kept; loadImage cancels a running one before starting another.
     */
    private AsyncTask<Uri, Void, Bitmap> loadTask;

    /**
     * Written by BitmapLoadTask before it calls applyBitmap, which reads it.
     */
    Bitmap bitmap;
    private Uri fileUri;

    public ResultFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Особенность создания парацелов, Лоадренов и прочего в androidAPI
            savedInstanceState.setClassLoader(TransformData.class.getClassLoader());
            // Restored before the view exists and applied later in onViewCreated.
            transformData = savedInstanceState.getParcelable(TransformData.CLASS_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ToolbarActivity) {
        }

        // Arguments are required; a fragment created without them fails on the first lookup below.
        final Bundle args = getArguments();

        stickersView = (StickersImageView) view.findViewById(android.R.id.primary);
        stickersView.setEditable(false);
        // Zoom stays on unless a zoom_support argument is present and false.
        stickersView.setSupportZoom(!args.containsKey("zoom_support") || args.getBoolean("zoom_support"));

        if (transformData != null) {
            stickersView.setTransformData(transformData.toUnmodifiable());
        }

        Parcelable[] stickersParcels = args.getParcelableArray(TextSticker.EXTRA);
        if (stickersParcels != null && stickersParcels.length > 0) {
            // The stickers are copied into a TextSticker array because getParcelableArray returns
            // a Parcelable[] that cannot be cast directly.
            TextSticker[] stickers = ArrayUtils.copyOf(
                    stickersParcels, stickersParcels.length, TextSticker[].class
            );
            stickersView.setStickers(stickers);
        }

        fileUri = args.getParcelable("file_path");
        // A missing session_id argument reads as 0.0.
        loadImage(fileUri, args.getDouble("session_id"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the view's current transform, or, before the view exists, the restored value
        // again.
        outState.putParcelable(TransformData.CLASS_NAME, stickersView != null ? stickersView
                .getTransformData() : transformData);
    }

    private void loadImage(Uri imageUri, double sessionId) {
        if (loadTask != null && !loadTask.isCancelled()) {
            // The cancelled task's own isCancelled check then keeps its result from being
            // delivered.
            loadTask.cancel(true);
        }
        loadTask = new BitmapLoadTask(this, sessionId)
                .execute(imageUri);
    }

    /**
     * Shows the loaded bitmap if it is still usable
     */
    final void applyBitmap() {
        // A missing view or a recycled bitmap is skipped without error.
        if (stickersView != null && bitmap != null && !bitmap.isRecycled()) {
            stickersView.setImageBitmap(bitmap);
        }
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setStickers(TextSticker[] stickers) {
        // Stickers set before the view exists are dropped, not queued.
        if (stickersView == null) {
            return;
        }
        stickersView.clearStickers();
        stickersView.setStickers(stickers);
    }

    protected void showResultMenu() {
        // The host must be a ResultActivity; the menu is shown only for a usable bitmap and
        // cleared otherwise.
        ResultActivity activity = (ResultActivity) getActivity();
        if (bitmap != null && !bitmap.isRecycled()) {
            activity.inflateToolbarMenu(R.menu.result);
        } else {
            activity.clearToolbarMenu();
        }
    }
}
