/*
 * Drives StickersActivity under Robolectric with native graphics to check that text typed into its
 * edit dialog becomes a focused sticker, and that the edit, font, colour and delete controls
 * change or remove that sticker. Each test builds the activity through start, which caches a blank
 * bitmap for a fixed URI and waits until the sticker view has loaded it. startWithSticker passes
 * one preset sticker and focuses it. The done action is checked to return the view's stickers as a
 * parcelable array, and one test runs the bottom bar's slide animation on its own.
 */
package com.norvenia.photolab.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.view.MotionEvent;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norvenia.photolab.chooser.TextEditDialogFragment;
import com.norvenia.photolab.controls.colorpicker.HueColorPicker;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.utils.BitmapLoader;
import com.norvenia.qtphotolabpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersActivityTest {

    /**
     * URI under which start caches the background bitmap and passes it as the file_path extra, so
     * the activity gets its image from the cache rather than a real file.
     */
    private static final Uri IMAGE = Uri.parse("file:///result/image.jpg");

    @Test
    public void submittedTextAppearsAsFocusedSticker() {
        // With no stickers passed in, the text editor dialog is already showing after start, so
        // submit can find it by tag without a click.
        StickersActivity activity = start(null);
        submit(activity, "Hello");

        TextStickerDrawable focused = activity.stickersView.getFocusedSticker();
        assertNotNull(focused);
        assertEquals("Hello", focused.getSticker().getText());
        assertTrue(focused.getSticker().getTextSize() > 0);
    }

    @Test
    public void emptyTextAddsNothing() {
        StickersActivity activity = start(null);
        // Text made only of spaces is expected to count as empty and leave the view with no
        // sticker.
        submit(activity, "   ");

        assertEquals(0, activity.stickersView.getStickersCount());
    }

    @Test
    public void editButtonChangesTheFocusedText() {
        StickersActivity activity = startWithSticker();
        activity.editButton.performClick();
        // The editor dialog is shown through the fragment manager, so queued main-looper work must
        // run before the dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = input(activity);
        // The dialog opens prefilled with the focused sticker's current text.
        assertEquals("Hello", input.getText().toString());
        submit(activity, "World");
        assertEquals("World", activity.stickersView.getFocusedSticker().getSticker().getText());
    }

    @Test
    public void fontButtonListsTheFontsAndSetsThePicked() {
        StickersActivity activity = startWithSticker();
        activity.fontButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The font and colour buttons store their dismiss task in dismissPopupTask, and casting
        // that task is how the test reaches the popup that is showing.
        ListPopupWindow fonts = ((FontPickerHideRunnable) activity.dismissPopupTask).owner.listPopup;
        assertTrue(fonts.isShowing());
        assertEquals(6, fonts.getListView().getAdapter().getCount());
        // Picking list position 3 is expected to store font id 3, so positions and font ids line
        // up here.
        fonts.performItemClick(3);

        assertEquals(3, activity.stickersView.getFocusedSticker().getSticker().getFontId());
    }

    @Test
    public void colorButtonPicksTheColour() {
        StickersActivity activity = startWithSticker();
        activity.colorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = ((PopupDismissRunnable) activity.dismissPopupTask).popupWindow;
        assertTrue(popup.isShowing());
        HueColorPicker hue = (HueColorPicker) popup.getContentView().findViewById(R.id.hue_picker);
        // The picker has no size until it is laid out. A 360-px width gives one pixel per hue
        // degree, provided the picker spreads the full hue circle across its width, which this
        // assertion relies on.
        hue.layout(0, 0, 360, 32);
        // A touch at x = 120 is a third of the width, so it lands on hue 120, where pure green
        // lies.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 10, 0);
        hue.dispatchTouchEvent(touch);

        assertEquals(Color.GREEN, activity.stickersView.getFocusedSticker().getSticker().getTextColor());
    }

    @Test
    public void deleteButtonRemovesTheSticker() {
        StickersActivity activity = startWithSticker();
        activity.findViewById(R.id.delete).performClick();

        assertEquals(0, activity.stickersView.getStickersCount());
    }

    @Test
    public void doneReturnsTheStickers() {
        StickersActivity activity = startWithSticker();
        activity.getToolbarMenu().performIdentifierAction(R.id.done, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcelable[] stickers = shadowOf(activity).getResultIntent().getParcelableArrayExtra(TextSticker.EXTRA);
        assertArrayEquals(activity.stickersView.getStickers(), stickers);
        assertEquals("Hello", ((TextSticker) stickers[0]).getText());
    }

    @Test
    public void bottomBarSlideTellsWhereTheBarIs() {
        ScrollTranslateAnimation slide = new ScrollTranslateAnimation(100, 0);
        slide.initialize(400, 100, 400, 800);
        slide.applyTransformation(0.5f, new Transformation());

        // Halfway through the animation (0.5), the expected 50 lies midway between the
        // constructor's 100 and 0.
        assertEquals(50f, slide.getCurrentY(), 0.01f);
    }

    private static StickersActivity startWithSticker() {
        // The preset sticker carries the text Hello, which the edit and done tests read back.
        StickersActivity activity = start(new TextSticker[]{new TextSticker("Hello", 20, Color.BLUE, 0, 1, 0, 0.5f, 0.5f)});
        activity.stickersView.focusFirstSticker();
        // A sticker passed in the intent must not open the editor dialog, unlike start(null).
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG));
        return activity;
    }

    private static StickersActivity start(TextSticker[] stickers) {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        BitmapLoader.cacheBitmap(IMAGE, image);
        Intent intent = new Intent()
                .putExtra("file_path", IMAGE)
                .putExtra("session_id", 1.0)
                .putExtra("extra_template_name", "template")
                .putExtra(TextSticker.EXTRA, stickers);
        // setup runs the activity through create, start and resume with this intent.
        StickersActivity activity = Robolectric.buildActivity(StickersActivity.class, intent).setup().get();
        // The drawable arrives only after real time passes. The loop therefore alternates
        // main-looper idling with real sleeps, and gives up after 200 rounds of about 20 ms each,
        // roughly 4 s.
        for (int i = 0; i < 200 && activity.stickersView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of going on with no image.
                throw new AssertionError(e);
            }
        }
        // A fixed 400 x 400 layout gives the sticker view a size for placing and focusing
        // stickers.
        activity.stickersView.layout(0, 0, 400, 400);
        return activity;
    }

    private static EditText input(StickersActivity activity) {
        // Finds the editor fragment by its tag; if no editor is showing, editor is null and the
        // next call throws.
        TextEditDialogFragment editor = (TextEditDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        return (EditText) editor.getDialog().findViewById(android.R.id.edit);
    }

    private static void submit(StickersActivity activity, String text) {
        TextEditDialogFragment editor = (TextEditDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The positive button submits the text, and idling afterwards lets the posted update reach
        // the sticker view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
