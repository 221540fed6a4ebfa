/*
 * Loads the bitmap for one crop slot of a CropNRotateFragment. It installs that bitmap in the
 * fragment's crop view together with the slot's saved rotation, its crop rectangle or a starting
 * aspect highlight. When a shared-element enter transition runs, onPreExecute may first place a
 * scaled preview drawable in the view and clear pendingUpdate, so the loaded bitmap is held
 * instead of applied. doInBackground picks the source (raw resource, preview URI, cached remote
 * URI or local URI), and onPostExecute drops results that arrive for a cancelled task or a slot
 * that is no longer active. The task reads and writes the fragment's package-visible fields
 * directly, so it needs a fragment whose view and crops array are already set up.
 */
package com.norvenia.photolab.chooser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.controls.ScaledDrawable;
import com.norvenia.photolab.models.CropNRotateBase;
import com.norvenia.photolab.models.DrawableRotateImage;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.models.RotateDrawableSpec;
import com.norvenia.photolab.models.RotateImage;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.photolab.utils.BitmapDiskCache;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.qtphotolabpro.R;

class CropImageLoadTask extends AsyncTask<Void, Void, RotateBitmap> {

    final CropNRotateFragment fragment;

    /**
     * Position in fragment.crops that this task loads; onPostExecute discards the result once
     * fragment.activeIndex no longer equals it.
     */
    private final int index;
    private final int maxDimension;
    /**
     * Fixed at 2 and passed to every loader call; onPreExecute passes the same 2 to getScaledSize
     * when sizing the preview drawable.
     */
    private final int sampleSize;
    /**
     * Also drives the highlight calls in applyBitmap (animated when true, immediate when false);
     * onPreExecute clears it whenever no transition preview is set up.
     */
    private boolean animate;
    /**
     * While true, setResult applies the bitmap at once. onPreExecute sets it false after showing a
     * transition preview, and applyBitmap sets it back to true, so a later applyBitmap call
     * installs the stored result.
     */
    private boolean pendingUpdate;

    /**
     * Bitmap handed over by onPostExecute, kept so applyBitmap can still run after the load has
     * finished.
     */
    private RotateBitmap result;

    public CropImageLoadTask(CropNRotateFragment fragment, int index, int maxDimension, boolean animate) {
        this.fragment = fragment;
        this.sampleSize = 2;
        this.pendingUpdate = true;
        this.index = index;
        this.maxDimension = maxDimension;
        this.animate = animate;
    }

    public int getIndex() {
        return index;
    }

    private void setResult(RotateBitmap bitmap) {
        this.result = bitmap;
        if (pendingUpdate) {
            applyBitmap();
        }
    }

    /**
     * Re-arms pendingUpdate on every call but does nothing else until a result exists. Settings
     * come from the fragment's active slot, which onPostExecute has checked equals index.
     */
    public void applyBitmap(){
        pendingUpdate = true;
        if (result != null) {
            try{
                CropNRotateBase settings = fragment.crops[fragment.activeIndex].cropNRotateBase;
                // A saved rotation overrides the bitmap's own; otherwise the bitmap's rotation is
                // written back into the slot so later saves keep it.
                if(settings.hasRotation()){
                    result.setRotation(settings.rotation);
                }else{
                    settings.rotation = result.getRotation();
                }
                fragment.cropView.setImageRotateBitmapResetBase(result, true);
                if(fragment.cropView.hasImage()){
                    // Cases in order: a saved crop rectangle is restored as is; multi-photo
                    // templates highlight with the slot's scale set in the fragment's onCreate;
                    // single-photo templates pick a ratio from the image.
                    if(settings.hasCropRect()){
                        fragment.cropView.setCropNRotate(settings);
                    }else if(fragment.template.maxPhotos > 1){
                        fragment.cropView.setHighlightView(settings.scale, animate, !animate);
                    }else{
                        try{
                            // pick the template aspect ratio closest to the image's own
                            float scale = (float)result.getRotatedWidth()/result.getRotatedHeight();
                            // The ratio is width over height after rotation; e.g. 4000x3000 gives
                            // 1.333, and with ratios {1.0, 1.5, 0.75} the differences 0.333, 0.167
                            // and 0.583 pick index 1.
                            int best = 0;
                            float minDif = Float.MAX_VALUE;
                            int scaleCount = fragment.template.aspectRatios.length;
                            for(int i = 0; i < scaleCount; i++){
                                float dif = Math.abs(fragment.template.aspectRatios[i] - scale);
                                // Strict less-than keeps the earlier index on ties.
                                if(dif < minDif){
                                    best = i;
                                    minDif = dif;
                                }
                            }

                            // Index 1 maps to asp2, 2 to asp3, and 0 or anything else to asp1,
                            // matching the ratios setupAspectButtons assigns to those buttons.
                            switch (best){
                                case 1: fragment.selectedAspectId = R.id.asp2; break;
                                case 2: fragment.selectedAspectId = R.id.asp3; break;
                                default: fragment.selectedAspectId = R.id.asp1; break;
                            }

                            if(fragment.aspectRadioGroup != null) {
                                RadioButton radioButton = (RadioButton) fragment.aspectRadioGroup.findViewById(fragment.selectedAspectId);
                                // A visible button is checked instead of highlighting here, so the
                                // fragment's onCheckedChanged highlights with the ratio in the
                                // button's tag; the return still runs the finally block.
                                if (radioButton != null && radioButton.getVisibility() == View.VISIBLE) {
                                    radioButton.setChecked(true);
                                    return;
                                }
                            }

                            // Reached when there is no radio group or the chosen button is missing
                            // or hidden.
                            fragment.cropView.setHighlightView(fragment.template.aspectRatios[best], animate, !animate);
                        }catch (Throwable e){
                            Log.e(CropNRotateFragment.TAG, "crop buttons", e);
                        }
                    }
                }
            }finally{
                // Runs on every exit from the try, including the early return, so the done item's
                // visibility follows hasImage.
                fragment.updateDoneMenu();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPreExecute() {
        // A preview is tried only on Lollipop or later, for an animated load into an empty crop
        // view when there is at most one crop slot.
        if(AppUtils.hasLollipop() && this.animate && !fragment.cropView.hasImage() && fragment.crops.length <= 1) {
            Activity activity = fragment.getActivity();
            Window window = activity == null ? null : activity.getWindow();
            Transition transition = window == null ? null : window.getSharedElementEnterTransition();
            if (transition != null) {
                try{
                    Uri uri = fragment.crops[index].imageUriPair.localUri;
                    Context context = fragment.getContext();
                    // The preview comes from BitmapLoader, or else from the bitmap cache, whose
                    // entry is removed once taken.
                    RotateImage rotateImage =  BitmapLoader.getPreviewDrawable(context, uri);
                    if(rotateImage == null) {
                        BitmapCache bitmapCache = BitmapCache.getInstance(context);
                        rotateImage = (RotateImage)bitmapCache.get(uri);
                        if (rotateImage == null) {
                            Log.w(CropNRotateFragment.TAG, "Animate image is not cached!");
                            // Returning here skips the final animate = false, so animate stays
                            // set.
                            return;
                        }

                        bitmapCache.remove(uri);
                    }

                    int widthFull, heightFull;
                    String scheme = uri.getScheme();
                    // For http and https sources the full size comes from the fragment arguments,
                    // or is derived from the spec's size with its longer side set to the device
                    // maximum.
                    if ("https".equals(scheme) || "http".equals(scheme)) {
                        int scaledX, scaledY;
                        Bundle args = fragment.getArguments();
                        if (args != null && args.containsKey("full_size_x")
                                && args.containsKey("full_size_y")) {
                            scaledX = args.getInt("full_size_x");
                            scaledY = args.getInt("full_size_y");
                        } else if (rotateImage instanceof RotateDrawableSpec){
                            int imageWidth = rotateImage.getWidth(), imageHeightV = rotateImage.getHeight();
                            if (imageWidth <= 0|| imageHeightV <= 0) {
                                throw new IllegalArgumentException("No social original image size!");
                            }

                            // Example: a 1200x800 spec with a maximum of 2048 gives 2048 by
                            // 800*2048/1200 = 1365 after integer division.
                            int sizeDimension = AppUtils.getMaxImageSize(context);
                            if (imageWidth > imageHeightV) {
                                scaledX = sizeDimension;
                                scaledY = imageHeightV * sizeDimension / imageWidth;
                            } else {
                                scaledX = imageWidth * sizeDimension / imageHeightV;
                                scaledY = sizeDimension;
                            }
                        } else {
                            throw new IllegalArgumentException("No social original image size!");
                        }
                        widthFull = scaledX;
                        heightFull = scaledY;
                    } else {
                        // Other sources need a RotateDrawableSpec that carries the full size;
                        // without one the preview is skipped.
                        if (rotateImage instanceof RotateDrawableSpec){
                            RotateDrawableSpec spec = (RotateDrawableSpec)rotateImage;
                            widthFull = spec.getFullWidth();
                            heightFull = spec.getFullHeight();
                        } else {
                            Log.w(CropNRotateFragment.TAG, "Animate image does not contain the full size!");
                            return;
                        }
                    }

                    if(widthFull <= 0 || heightFull <= 0){
                        throw new IllegalStateException("Incorrect social original image size!");
                    }

                    // The full size, maxDimension and the same sample size 2 as the background
                    // load together decide the placeholder's size.
                    Point dstSize = BitmapLoader.getScaledSize(widthFull, heightFull, maxDimension, 2);
                    ScaledDrawable drawable = new ScaledDrawable(rotateImage.getDrawable(), dstSize.x, dstSize.y);
                    if(rotateImage.isRotated()) {
                        fragment.cropView.setRotateImageResetBase(new DrawableRotateImage(drawable, rotateImage.getRotation()), true);
                    }else{
                        fragment.cropView.setImageDrawable(drawable);
                    }
                    // The listener receives this task, and clearing pendingUpdate makes setResult
                    // only store the bitmap.
                    transition.addListener(new EnterTransitionListener(this));
                    pendingUpdate = false;
                    return;
                }catch (Throwable e){
                    e.printStackTrace();
                    try{
                        window.setSharedElementEnterTransition(null);
                    }catch (Throwable e2){
                        e2.printStackTrace();
                    }
                }
            }

            animate = false;
        }
    }

    @Override
    protected RotateBitmap doInBackground(Void... params) {
        try {
            Activity activity = fragment.getActivity();
            // Returns null early when cancelled or when the activity is gone; onPostExecute then
            // treats the load as cancelled or failed.
            if (isCancelled() || AppUtils.isFinishingOrDestroyed(activity)) {
                return null;
            }

            ImageUriPair pair = fragment.crops[index].imageUriPair;
            Uri uri = pair.localUri;
            // A positive resource id means the URI names a bundled resource, which is loaded
            // directly.
            int resId = AppUtils.getResourceId(uri);
            if(resId > 0){
                return BitmapLoader.loadRawResource(activity, resId, maxDimension, sampleSize);
            }

            Context context = activity.getApplicationContext();
            String scheme = uri.getScheme();
            // Priority: a preview URI for web sources, then the remote URI if the disk cache
            // already holds it, then the local URI.
            if (("https".equals(scheme) || "http".equals(scheme)) && !AppUtils.isEmpty(pair.previewUri)){
                return BitmapDiskCache.loadBitmap(context, pair.previewUri, maxDimension, sampleSize);
            } else if (!AppUtils.isEmpty(pair.remoteUri) && BitmapDiskCache.isCached(activity, pair.remoteUri)){
                return BitmapDiskCache.loadBitmap(context, pair.remoteUri, maxDimension, sampleSize);
            } else {
                return BitmapDiskCache.loadBitmap(context, uri, maxDimension, sampleSize);
            }
        } catch (Throwable e) {
            Log.e(CropNRotateFragment.TAG, "loadInBackground", e);
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onPostExecute(RotateBitmap rotateBitmap) {
        ToolbarActivity activity = (ToolbarActivity) fragment.getActivity();
        boolean cancelled = isCancelled();
        // A result for a cancelled task, a gone activity or a slot that is no longer active is
        // never shown, so its bitmap is recycled here.
        if(cancelled || AppUtils.isFinishingOrDestroyed(activity) || fragment.activeIndex != index ){
            if(rotateBitmap != null) {
                Bitmap bitmap = rotateBitmap.getBitmap();
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return;
        }

        // A missing or recycled bitmap clears the crop view and shows an error toast instead.
        if(rotateBitmap == null || rotateBitmap.getBitmap() == null || rotateBitmap.getBitmap().isRecycled()) {
            Log.e(CropNRotateFragment.TAG, "onLoadFinished without bitmap");
            fragment.cropView.setImageRotateBitmapResetBase(null, true);
            AppUtils.showToast(activity, R.drawable.error_icon, R.string.error_no_image);
            return;
        }

        if(index >= 0 && index < fragment.crops.length) {
            this.setResult(rotateBitmap);
        }else{
            throw new IndexOutOfBoundsException("mBitmapId");
        }
    }
}
