/*
 * Opens CropNRotateActivity with one or more drawable photos and a template, then waits until the
 * crop view has an image. The tests check the aspect radios, rotation, dragging, per-photo crops
 * in the multi-photo strip, and the intent that openResult sends. open sets the activity field
 * that the tests read later, so it must run first. aspect turns a crop rectangle, stored as
 * fractions of the image, back into a pixel ratio using the image size the caller passes. Two
 * further tests cover done being refused and a sticky upload-failure event posted before the
 * screen opens.
 */
package com.norvenia.photolab.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.ResultActivity;
import com.norvenia.photolab.events.UploadFailedEvent;
import com.norvenia.photolab.exceptions.InvalidImageException;
import com.norvenia.photolab.models.CropNRotateBase;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.qtphotolabpro.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropNRotateFragmentTest {

    /**
     * Set by open; tests read the toolbar, started intents and session id through it.
     */
    private CropNRotateActivity activity;

    @Test
    public void photoShowsTheRectangleAtTheTemplateAspectWithOneRadioPerAspect() {
        CropNRotateFragment fragment = open(template(1, 1f, 0.75f), R.drawable.sample3_preview);

        // The aspect radios and the rotate buttons live in the action view of the crop_panel
        // toolbar item.
        View panel = MenuItemCompat.getActionView(activity.getToolbarMenu().findItem(R.id.crop_panel));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.asp1).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.asp2).getVisibility());
        // The template has two aspects, so only two of the radios are shown.
        assertEquals(View.GONE, panel.findViewById(R.id.asp3).getVisibility());
        assertTrue(((RadioButton) panel.findViewById(R.id.asp1)).isChecked());
        // 300 x 200 is passed as this photo's pixel size; the starting crop uses the first aspect,
        // 1.
        assertEquals(1f, aspect(fragment.cropView.getCropNRotate(), 300, 200), 0.01f);

        ((RadioButton) panel.findViewById(R.id.asp2)).setChecked(true);
        // Checking the second radio reshapes the crop to 0.75 at once.
        assertEquals(0.75f, aspect(fragment.cropView.getCropNRotate(), 300, 200), 0.01f);
    }

    @Test
    public void rotateAndMoveGiveTheModelThatOpenResultSends() {
        CropNRotateFragment fragment = open(template(1, 1f), R.drawable.sample3_preview);
        View panel = MenuItemCompat.getActionView(activity.getToolbarMenu().findItem(R.id.crop_panel));

        panel.findViewById(R.id.rotateRight).performClick();
        CropNRotateBase rotated = fragment.cropView.getCropNRotate();
        assertEquals(90, (int) rotated.rotation);
        // After a quarter turn the image is 200 x 300, and the crop keeps its 1:1 pixel ratio.
        assertEquals(1f, aspect(rotated, 200, 300), 0.01f);

        // The crop view needs a size before touches can map to the image; 200 x 300 matches the
        // rotated image one to one.
        layout(fragment.cropView, 200, 300);
        // A 50-px drag straight down from the centre.
        drag(fragment.cropView, 100, 150, 100, 200);
        RectF moved = fragment.cropView.getCropNRotate().cropRect;
        // A full-width square, 200 px tall and centred in 300 px, would start at 50 px. Moved down
        // 50 px, it starts at 100 px, stored as 100/300.
        assertEquals(100f / 300, moved.top, 0.01f);

        double sessionId = activity.getSessionId();
        fragment.openResult();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // The extras must be unparcelled with the app's class loader before the model array can be
        // read.
        intent.setExtrasClassLoader(CropNRotateModel.class.getClassLoader());
        Parcelable[] sent = intent.getParcelableArrayExtra(CropNRotateModel.EXTRA);
        CropNRotateBase base = ((CropNRotateModel) sent[0]).cropNRotateBase;
        assertEquals(90, (int) base.rotation);
        assertEquals(moved, base.cropRect);
        // 7 is the id that template gives every template here.
        assertEquals(7L, ((TemplateModel) intent.getParcelableExtra("template")).id);
        // openResult is expected to pass the activity's session id along.
        assertEquals(sessionId, intent.getDoubleExtra("session_id", 0), 0);
    }

    @Test
    public void stripSwitchesPhotosKeepingEachCrop() {
        // With two photos, open also sends count, and the fragment found is a MultiCropFragment.
        MultiCropFragment fragment = (MultiCropFragment) open(template(2, 1f, 0.75f),
                R.drawable.sample3_preview, R.drawable.sample1_preview);
        RecyclerView strip = (RecyclerView) fragment.getView().findViewById(R.id.imageStack);
        assertEquals(2, strip.getAdapter().getItemCount());

        View panel = MenuItemCompat.getActionView(activity.getToolbarMenu().findItem(R.id.crop_panel));
        // Only the photo shown at this point, the first, is rotated.
        panel.findViewById(R.id.rotateRight).performClick();

        select(fragment, strip, 1);
        // The second photo is 150 x 200 and is expected to start at the second aspect, 0.75,
        // without rotation.
        assertEquals(0.75f, aspect(fragment.cropView.getCropNRotate(), 150, 200), 0.01f);
        assertEquals(0, (int) fragment.cropView.getCropNRotate().rotation);

        select(fragment, strip, 0);
        CropNRotateBase first = fragment.cropView.getCropNRotate();
        assertEquals(90, (int) first.rotation);
        assertEquals(1f, aspect(first, 200, 300), 0.01f);
        // Switching back restores photo 0's rotation and crop, while photo 1's crop stays stored
        // in crops.
        assertEquals(0.75f, aspect(fragment.crops[1].cropNRotateBase, 150, 200), 0.01f);
    }

    @Test
    public void doneIsRefusedByTheLicenceCheck() {
        open(template(1, 1f), R.drawable.sample3_preview);

        // performIdentifierAction returns true when the item is handled; the refusal comes later
        // as a toast.
        assertTrue(activity.getToolbarMenu().performIdentifierAction(R.id.done, 0));
        // The refusal arrives asynchronously, so the main looper is idled until a toast appears or
        // 5 s pass.
        long end = SystemClock.uptimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(activity.getString(R.string.error_unknown, "LicenceException"), ShadowToast.getTextOfLatestToast());
        // No next screen is started after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedUploadOfTheChoosersSessionIsShown() {
        Uri text = Uri.parse("content://downloads/notes.txt");
        // The sticky event is posted before the activity opens. Its session 3.0 matches the
        // session_id that open sends, and it reports a text file.
        EventBus.getDefault().postSticky(new UploadFailedEvent(3.0, text, new InvalidImageException()));
        open(template(1, 1f), R.drawable.sample3_preview);

        assertEquals(activity.getString(R.string.error_io_could_not_open_photo), ShadowToast.getTextOfLatestToast());
        // Once shown, the event is removed from the bus so it is not shown again.
        assertNull(EventBus.getDefault().getStickyEvent(UploadFailedEvent.class));
    }

    private CropNRotateFragment open(TemplateModel template, int... photos) {
        CropNRotateModel[] models = new CropNRotateModel[photos.length];
        for (int i = 0; i < photos.length; i++) {
            // android.resource URIs made of the package name and a drawable id point straight at
            // the drawables.
            Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + photos[i]);
            models[i] = new CropNRotateModel(new ImageUriPair(uri, null, null));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropNRotateActivity.class);
        intent.putExtra("template", template);
        intent.putExtra(CropNRotateModel.EXTRA, models);
        intent.putExtra("session_id", 3.0);
        // count is sent only when there is more than one photo.
        if (photos.length > 1) {
            intent.putExtra("count", photos.length);
        }
        activity = Robolectric.buildActivity(CropNRotateActivity.class, intent).setup().get();
        CropNRotateFragment fragment = (CropNRotateFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CropNRotateFragment.TAG);
        waitForImage(fragment);
        return fragment;
    }

    private static void select(CropNRotateFragment fragment, RecyclerView strip, int position) {
        // Measuring the strip 600 wide and laying it out creates item views that
        // findViewHolderForAdapterPosition can return.
        strip.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 600, strip.getMeasuredHeight());
        // Clicking an item switches the crop view to that photo, which then loads again.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitForImage(fragment);
    }

    private static void waitForImage(CropNRotateFragment fragment) {
        long end = SystemClock.uptimeMillis() + 5000;
        // Idles until the crop view has an image or 5 s pass. The final idle runs work posted
        // after the image arrived, and the assertion fails if no crop rectangle was set.
        while (!fragment.cropView.hasImage() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.cropView.getCropNRotate().cropRect);
    }

    private static TemplateModel template(int maxPhotos, float... aspects) {
        // Every template here has id 7 and name Effect; only maxPhotos and the aspects vary per
        // test.
        return new TemplateModel(7L, "Effect", false, false, maxPhotos, aspects, false);
    }

    private static float aspect(CropNRotateBase base, int width, int height) {
        // Example: a rectangle 0.5 wide and 0.75 high on a 300 x 200 image gives 150 / 150 = 1.
        return base.cropRect.width() * width / (base.cropRect.height() * height);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share the down time t and have rising event times, so the view sees
        // them as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
