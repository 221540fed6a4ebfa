/*
 * Runs the multi-photo chooser for template 301 with at most four photos. The chooser is filled by
 * tapping samples and by a multi-select gallery pick. The tests then check the selection order,
 * the upload request, the crop intent, and removal from the stack. Storage setup and the starting
 * activity come from PhotoChooserFragmentTest's shared helpers. Every tap first waits through
 * pause, and stack reads the local URIs of selectedModels in order.
 */
package com.norvenia.photolab.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.PhotoChooserActivity;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.qtphotolabpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPhotoChooserFragmentTest {

    /**
     * activity and fragment are built fresh in setUp for each test.
     */
    private PhotoChooserActivity activity;
    private MultiPhotoChooserFragment fragment;

    @Before
    public void setUp() throws Exception {
        PhotoChooserFragmentTest.prepareStorage();
        activity = PhotoChooserFragmentTest.start(301, 4);
        // The chooser fragment is found under the tag the activity gives its content.
        fragment = (MultiPhotoChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("content_fragment_tag");
    }

    // clicks closer than 300 ms (wall clock) are ignored
    private static void pause() throws InterruptedException {
        Thread.sleep(310);
    }

    private void tapSample(int index) throws InterruptedException {
        pause();
        ((ViewGroup) activity.findViewById(R.id.sampleGroup)).getChildAt(index).performClick();
        // Idling lets the sample's selection, posted to the main looper, take effect before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Uri> stack() {
        List<Uri> uris = new ArrayList<>();
        for (CropNRotateModel model : fragment.selectedModels) {
            // Only localUri is collected, in the fragment's selection order.
            uris.add(model.imageUriPair.localUri);
        }
        return uris;
    }

    private RecyclerView stackView() {
        RecyclerView view = (RecyclerView) activity.findViewById(R.id.imageStack);
        // Measuring with zero specs (unspecified) and laying out 2000 px wide gives every stack
        // slot a view, so findViewByPosition finds each one.
        view.measure(0, 0);
        view.layout(0, 0, 2000, 300);
        return view;
    }

    @Test
    public void galleryPicksPastTheMaximumAreDroppedAndNextCropsAllInOrder() throws Exception {
        tapSample(0);
        tapSample(1);
        assertEquals(2, fragment.selectedModels.size());
        // The sample taps started upload services; clearing them makes the next started service
        // the gallery upload.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        pause();
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With free slots left, the gallery is asked for several images at once.
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Only one picker request is made.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Uri first = PhotoChooserFragmentTest.pickedPhoto("1.jpg");
        Uri second = PhotoChooserFragmentTest.pickedPhoto("2.jpg");
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        // Three photos are picked, but only two slots are free.
        clip.addItem(new ClipData.Item(PhotoChooserFragmentTest.pickedPhoto("3.jpg")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);

        // The third pick is dropped, and this toast is shown.
        assertEquals(activity.getString(R.string.maximum_photos_achieved), ShadowToast.getTextOfLatestToast());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the two accepted photos go into the upload clip.
        assertEquals(2, upload.getClipData().getItemCount());
        List<Uri> stack = stack();
        assertEquals(4, stack.size());
        assertEquals(first, stack.get(2));
        // The gallery picks follow the two samples, in pick order.
        assertEquals(second, stack.get(3));

        tapSample(0);
        // With all four slots used, another tap adds nothing.
        assertEquals(4, fragment.selectedModels.size());

        activity.getNextFab().performClick();
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CropNRotateActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets a count of 4 and the models in stack order.
        assertEquals(4, crop.getIntExtra("count", 0));
        Parcelable[] models = crop.getParcelableArrayExtra(CropNRotateModel.EXTRA);
        for (int i = 0; i < models.length; i++) {
            assertEquals(stack.get(i), ((CropNRotateModel) models[i]).imageUriPair.localUri);
        }
    }

    @Test
    public void startedWithoutAMaximumTheTemplatesOwnGivesTheMultiChooserBeforeAndAfterARestart() {
        // No max extra is given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooserActivity.class)
                .putExtra(Intent.EXTRA_UID, 301L);
        ActivityController<PhotoChooserActivity> controller = Robolectric.buildActivity(PhotoChooserActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        MultiPhotoChooserFragment chooser = (MultiPhotoChooserFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("content_fragment_tag");
        // The template's own limit gives four free slots.
        assertEquals(4, chooser.getFreeSlotCount());
        assertNotNull(controller.get().getNextFab());

        // After recreate, the activity must rebuild the same chooser type and its next fab.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("content_fragment_tag")
                instanceof MultiPhotoChooserFragment);
        assertNotNull(controller.get().getNextFab());
    }

    @Test
    public void removingSelectedStackPhotosKeepsTheRestInOrder() throws Exception {
        tapSample(0);
        tapSample(1);
        tapSample(2);
        List<Uri> before = stack();

        RecyclerView stackView = stackView();
        // The stack shows one slot per allowed photo, four, although only three are filled.
        assertEquals(4, stackView.getAdapter().getItemCount());
        // A long click starts selection on slot 0; the plain click that follows adds slot 2.
        assertTrue(stackView.getLayoutManager().findViewByPosition(0).performLongClick());
        stackView.getLayoutManager().findViewByPosition(2).performClick();
        // Deleting removes the selected slots 0 and 2, leaving the middle sample.
        activity.getDeleteFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Uri> after = stack();
        assertEquals(1, after.size());
        assertEquals(before.get(1), after.get(0));

        stackView = stackView();
        assertEquals(4, stackView.getAdapter().getItemCount());
        // Slots stay numbered 1 to 4, and only slot 0, holding the one photo left, has an icon
        // view.
        for (int i = 0; i < 4; i++) {
            View item = stackView.getLayoutManager().findViewByPosition(i);
            assertEquals(String.valueOf(i + 1),
                    ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(i == 0, item.findViewById(android.R.id.icon) != null);
        }
    }
}
