/*
 * Hosts an editor for text stickers drawn by a StickersImageView over an image that is loaded in
 * the background from the launching Intent's "file_path" extra. On first launch the stickers come
 * from the Intent extras. After recreation they come from the saved Bundle, together with the
 * focus flag, the transform data and the popup that was open. onCreate then reopens that popup,
 * reattaches an existing text dialog, or opens a new one. Shared state ties the methods together:
 * popups records the open picker, dismissPopupTask closes the current popup window, and
 * lastChangeTime throttles isStickerIdle. Listener objects built with this activity are attached
 * to the buttons, the sticker view and the popups, which is why several methods are
 * package-private.
 */
package com.norvenia.photolab.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.norvenia.photolab.chooser.TextEditCallback;
import com.norvenia.photolab.chooser.TextEditDialogFragment;
import com.norvenia.photolab.controls.colorpicker.HueColorPicker;
import com.norvenia.photolab.controls.colorpicker.SVColorPicker;
import com.norvenia.photolab.controls.statedview.StatedImageButton;
import com.norvenia.photolab.controls.stickers.StickersImageView;
import com.norvenia.photolab.controls.stickers.TextStickerDrawable;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.models.TransformData;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.AsyncTask;
import com.norvenia.qtphotolabpro.R;

public class StickersActivity extends ToolbarActivity {
    public static final String TAG = AppUtils.getTag(StickersActivity.class);

    StickersImageView stickersView;
    String templateName;

    ViewGroup bottomMenu;
    StatedImageButton editButton;
    StatedImageButton fontButton;
    StatedImageButton colorButton;
    private View deleteButton;

    /**
     * Half the display width in pixels, set once in onCreate; showFontList uses it as the upper
     * limit of the font list width.
     */
    private int halfScreenWidth;
    /**
     * Kept so loadImage can cancel a load still in flight before it starts the next one.
     */
    private AsyncTask<Uri, Void, Bitmap> loadTask;
    /**
     * Set by showPopupWindow for the window it opens and cleared by resetPopups; onDestroy runs it
     * when non-null.
     */
    Runnable dismissPopupTask;

    /**
     * Which picker is open; its ordinal is saved in onSaveInstanceState and mapped back to a
     * constant in onCreate.
     */
    private Popups popups = Popups.None;
    /**
     * Milliseconds timestamp that updateChangeTime may set in the future (now plus a delay); only
     * isStickerIdle reads it.
     */
    private long lastChangeTime = 0;

    /**
     * A single instance is handed both to newly created dialogs and to dialogs found again after
     * recreation.
     */
    private final TextEditCallback textEditorListener = new StickersTextListener(this);

    @Override
    protected int getBaseContentLayoutId() {
        return R.layout.activity_base_content_pro;
    }

    @Override
    protected void initToolbarTitle() {
        getIntent().putExtra(Intent.EXTRA_TITLE, getString(R.string.text_editor));
        super.initToolbarTitle();
    }

    @Override
    protected void onNavigateUpPressed() {
        // Calls the base back handling directly and skips this class's onBackPressed, so Up leaves
        // the screen even while a sticker is focused.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.stickers, content, true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division, e.g. a 1080 px wide display gives 540.
        halfScreenWidth = displayMetrics.widthPixels / 2;
        bottomMenu = (ViewGroup) findViewById(R.id.buttom_menu);

        bindButtons();

        stickersView = (StickersImageView) findViewById(R.id.stickers_view);
        stickersView.setOnStickerStateChangeListener(new StickersStateListener(this));

        Bundle extras = getIntent().getExtras();
        templateName = extras.getString("extra_template_name");

        boolean isStickerFocused = false;
        Parcelable[] stickers = null;

        // A non-null Bundle means the activity is being recreated, so its saved state takes
        // precedence over the Intent extras.
        if (savedInstanceState != null) {
            TransformData transformData;
            stickers = savedInstanceState.getParcelableArray(TextSticker.EXTRA);
            isStickerFocused = savedInstanceState.getBoolean("extra_is_sticker_focused");

            // The class loader lets the Bundle create the app's TransformData class when
            // unparcelling it.
            savedInstanceState.setClassLoader(TransformData.class.getClassLoader());
            transformData = savedInstanceState.getParcelable(TransformData.CLASS_NAME);

            if (transformData != null) {
                stickersView.setTransformData(transformData.toUnmodifiable());
            }

            // The default of -1 and the bounds check leave popups at None when no ordinal was
            // saved or it is out of range. For example, 2 maps to ColorPicker, while 3 is ignored.
            int index = savedInstanceState.getInt(Popups.EXTRA, -1);
            if (index >= 0 && index < Popups.values().length) {
                popups = Popups.values()[index];
            }
        } else {
            stickers = extras.getParcelableArray(TextSticker.EXTRA);
        }

        if (stickers != null && stickers.length > 0) {
            // Converts the Parcelable[] read from the Bundle into a TextSticker[] of the same
            // length, the type setStickers takes.
            TextSticker[] copy = ArrayUtils.copyOf(stickers, stickers.length, TextSticker[].class);
            stickersView.setStickers(copy);

            // Focus is restored before any picker reopens. showColorPicker needs a focused
            // sticker; without one it only slides the menu and returns.
            if (isStickerFocused) {
                stickersView.focusFirstSticker();
            }

            switch (popups) {
                case FontPicker: {
                    // The same 100 ms delays the popup post and moves lastChangeTime forward, so
                    // isStickerIdle stays false until about 400 ms from now (100 + 300).
                    long duration = 100;
                    updateChangeTime(duration);
                    showFontList(fontButton, duration);
                    break;
                }
                case ColorPicker: {
                    long duration = 100;
                    updateChangeTime(duration);
                    showColorPicker(colorButton, bottomMenu, duration);
                    break;
                }
                // For None, any restored text dialog gets its callback again instead of a second
                // dialog being opened.
                default:
                    attachTextEditor();
                    break;
            }
        } else if (savedInstanceState == null) {
            showTextEditor();
        } else {
            attachTextEditor();
        }

        inflateToolbarMenu(R.menu.stickers);
        setToolbarMenuListener(new StickersMenuClickListener(this));

        Uri uri = extras.getParcelable("file_path");
        // getDouble yields 0.0 when "session_id" is absent.
        loadImage(uri, extras.getDouble("session_id"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a flag is saved. On restore, focusFirstSticker focuses the first sticker, which
        // need not be the one that was focused.
        outState.putBoolean("extra_is_sticker_focused", stickersView.getFocusedSticker() != null);
        outState.putParcelableArray(TextSticker.EXTRA, stickersView.getStickers());
        outState.putParcelable(TransformData.CLASS_NAME, stickersView.getTransformData());
        // Stored by ordinal, so reordering the Popups constants would change what a saved state
        // reopens.
        outState.putInt(Popups.EXTRA, popups.ordinal());
    }

    @Override
    protected void onDestroy() {
        // Closes an open popup window before the activity goes. Any throwable is caught and
        // printed so super.onDestroy still runs.
        if (dismissPopupTask != null) {
            try {
                dismissPopupTask.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    private void loadImage(Uri uri, double sessionId) {
        // cancel(true) is only called on a task that exists and is not already cancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        loadTask = new ImageLoadTask(this, sessionId).execute(uri);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void setBitmap(Bitmap bitmap) {
        // Skips null or recycled bitmaps, a missing view and an activity that is finishing or
        // destroyed.
        if (bitmap != null && !bitmap.isRecycled() && stickersView != null) {
            if (!AppUtils.isFinishingOrDestroyed(this)) {
                stickersView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds a new text dialog with a "text_length" argument of 20. When a sticker is focused, its
     * current text is passed as EXTRA_TEXT and the edit button is checked; otherwise the dialog
     * starts empty. The fragment is added under its TAG so attachTextEditor can find it after
     * recreation.
     */
    final void showTextEditor() {
        TextEditDialogFragment dialogFragment = new TextEditDialogFragment();
        dialogFragment.setCallback(textEditorListener);

        Bundle arguments = new Bundle();
        arguments.putInt("text_length", 20);

        TextStickerDrawable focusedSticker = stickersView.getFocusedSticker();
        if (focusedSticker != null) {
            editButton.setChecked(true);
            arguments.putString(Intent.EXTRA_TEXT, focusedSticker.getSticker().getText());
        }
        dialogFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(dialogFragment, TextEditDialogFragment.TAG).commit();
    }

    /**
     * The callback is set by a method call, not through the arguments, so a dialog the fragment
     * manager brings back gets it set here. The instanceof test is also false when no fragment has
     * the tag.
     */
    private void attachTextEditor() {
        Fragment textEditor = getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        if (textEditor instanceof TextEditDialogFragment) {
            if (stickersView.getFocusedSticker() != null) {
                editButton.setChecked(true);
            }

            ((TextEditDialogFragment) textEditor).setCallback(textEditorListener);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only unfocuses the focused sticker; the next one leaves.
        if (stickersView.getFocusedSticker() != null) {
            stickersView.unfocusSticker(true, true);
        } else {
            super.onBackPressed();
        }
    }

    protected void bindButtons() {
        editButton = (StatedImageButton) findViewById(android.R.id.edit);
        editButton.setOnClickListener(new StickersEditClickListener(this));

        fontButton = (StatedImageButton) findViewById(R.id.font);
        fontButton.setOnClickListener(new StickersFontClickListener(this));

        colorButton = (StatedImageButton) findViewById(R.id.color);
        colorButton.setOnClickListener(new StickersColorClickListener(this));

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new StickersDeleteClickListener(this));
    }

    /**
     * A positive delay puts lastChangeTime in the future, which extends the time isStickerIdle
     * reports busy.
     */
    void updateChangeTime(long delay) {
        lastChangeTime = System.currentTimeMillis() + delay;
    }

    /**
     * True only when a sticker is focused and more than 300 ms have passed since lastChangeTime.
     * For example, updateChangeTime(100) at t=1000 gives 1100, so at t=1400 the value is 0 and the
     * result is false, and at t=1401 it is true.
     */
    final boolean isStickerIdle() {
        if (stickersView.getFocusedSticker() != null) {
            long now = System.currentTimeMillis();

            long elapsed = (lastChangeTime + 300) - now;
            return elapsed < 0L;
        }

        return false;
    }

    /**
     * Persisted by ordinal in onSaveInstanceState.
     */
    enum Popups {
        None, FontPicker, ColorPicker;

        public static final String EXTRA = Popups.class.getName();
    }

    protected void setButtonsEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
        fontButton.setEnabled(enabled);
        colorButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Slides the bottom menu up into view by translating it from its height to 0. If a slide is
     * running, it starts from the current offset with proportionally less time. For example, with
     * height 200 and currentY 50, the duration is 300 / 200 * 50 = 75 ms from 50. Any running
     * animation on bottomMenu must be a ScrollTranslateAnimation for the cast.
     */
    final void slideOutBottomMenu() {
        boolean isVisible = bottomMenu.getVisibility() == View.VISIBLE;
        Animation animation = bottomMenu.getAnimation();
        boolean inAnimation = animation != null && !animation.hasEnded() && animation.hasStarted();

        if (isVisible && !inAnimation) {
            return; //уже показано
        }

        if (!isVisible) {
            bottomMenu.setVisibility(View.VISIBLE);
        }

        int height = bottomMenu.getHeight();
        long duration = 300;
        float fromY = height;

        if (inAnimation) {
            ScrollTranslateAnimation translateAnimation = (ScrollTranslateAnimation) animation;
            float currentY = translateAnimation.getCurrentY();

            if (currentY > 0 && currentY < height) {
                duration = (long) (300.0F / height * currentY);
                fromY = currentY;
            }
        }

        ScrollTranslateAnimation translateAnimation = new ScrollTranslateAnimation(fromY, 0);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new StickersAnimationEndListener(this));
        bottomMenu.startAnimation(translateAnimation);
    }

    /**
     * Slides the menu down from 0 to its height over 300 ms. An interrupted slide resumes from its
     * current offset with the remaining share of time. For example, with height 200 and currentY
     * 50, 150 px remain and the duration is 300 - 75 = 225 ms.
     */
    final void slideInBottomMenu() {
        boolean isInvisible = bottomMenu.getVisibility() == View.INVISIBLE;
        Animation animation = bottomMenu.getAnimation();
        boolean inAnimation = animation != null && !animation.hasEnded() && animation.hasStarted();

        if (isInvisible && !inAnimation) {
            return; //уже спрятано
        }

        int height = bottomMenu.getHeight();
        long duration = 300;
        float fromY = 0;

        if (inAnimation) {
            ScrollTranslateAnimation translateAnimation = (ScrollTranslateAnimation) animation;
            float currentY = translateAnimation.getCurrentY();

            if (currentY > 0 && currentY < height) {
                duration = 300L - (long) (300.0F / height * currentY);
                fromY = currentY;
            }
        }

        ScrollTranslateAnimation translateAnimation = new ScrollTranslateAnimation(fromY, height);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new StickersAnimationListener(this));
        bottomMenu.startAnimation(translateAnimation);
    }

    /**
     * Shows contentView full width below forView and returns silently when either view is null.
     * The height is the content's measured height plus the background's top and bottom padding.
     * For example, on a 1080 px screen with no decor padding and a background padded 10 left/right
     * and 8 top/bottom, the content is measured at most 1060 wide. A 400 px tall content then
     * gives a height of 416 and a y offset of -8.
     */
    void showPopupWindow(View contentView, View forView) {
        if (contentView == null || forView == null) {
            return;
        }

        PopupWindow popupWindow = new PopupWindow(this);

        int left = 0;
        int right = 0;

        Window window = getWindow();
        if (window != null) {
            View decorationView = window.getDecorView();
            if (decorationView != null) {
                left = decorationView.getPaddingLeft();
                right = decorationView.getPaddingRight();
            }
        }

        // The horizontal offset compensates for uneven decor padding: left 0 and right 0 give 0,
        // left 24 and right 0 give 24.
        int spaceOffsetX = left - right;
        int spaceOffsetY = 0;

        //подгоняем ширину под экран (с учетом фона)
        int windowPaddingX = right + left;
        int windowPaddingY = 0;

        Drawable background = popupWindow.getBackground();
        if (background != null) {
            Rect rect = new Rect();
            background.getPadding(rect);
            windowPaddingX += rect.left + rect.right;
            windowPaddingY += rect.top + rect.bottom;
            spaceOffsetY = -rect.bottom;
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int popupWidth = screenWidth - windowPaddingX;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        windowPaddingY += contentView.getMeasuredHeight();

        popupWindow.setOnDismissListener(new StickersPopupDismissListener(this));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Focusable and outside-touchable, so the window takes input while it is open and can
        // react to touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);

        // setWindowLayoutMode is deprecated from API 23, so it is applied only below Marshmallow.
        // The explicit width and height below are set on every version.
        if (!AppUtils.hasMarshmallow()) {
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(windowPaddingY);
        popupWindow.showAsDropDown(forView, spaceOffsetX, spaceOffsetY);

        // Stored only after showAsDropDown, so onDestroy can close this window.
        dismissPopupTask = new PopupDismissRunnable(this, popupWindow);
    }

    void setPopups(Popups popups) {
        this.popups = popups;
    }

    /**
     * Clears both the dismiss task and the picker state.
     */
    final void resetPopups() {
        dismissPopupTask = null;
        setPopups(Popups.None);
    }

    /**
     * Checks the color button first, even when no sticker is focused, in which case it only slides
     * the menu in. Both pickers start at the sticker's current text color. The hue picker's
     * listener is given the SV picker, and the SV picker's listener is given the sticker and its
     * drawable. The popup is posted on forView after the delay.
     */
    final void showColorPicker(final View forView, ViewGroup container, long delay) {
        colorButton.setChecked(true);

        TextStickerDrawable sticker = stickersView.getFocusedSticker();
        if (sticker == null) {
            slideInBottomMenu();
            return;
        }

        final TextSticker textSticker = sticker.getSticker();
        final int initialColor = textSticker.getTextColor();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View contentView = layoutInflater.inflate(R.layout.color_picker, container, false);

        SVColorPicker svColorPicker = (SVColorPicker) contentView.findViewById(R.id.sv_picker);
        svColorPicker.setColor(initialColor);
        svColorPicker.setOnColorChangeListener(new StickerColorListener(this, textSticker, sticker));

        HueColorPicker hueColorPicker = (HueColorPicker) contentView.findViewById(R.id.hue_picker);
        hueColorPicker.setColor(initialColor);
        hueColorPicker.setOnColorChangeListener(new PickerColorListener(this, svColorPicker));

        forView.postDelayed(new ColorPickerRunnable(this, contentView, forView), delay);
    }

    /**
     * Checks the font button and passes the focused sticker's font id to the adapter as the
     * checked item, or -1 when nothing is focused. The list width is capped at half the screen,
     * e.g. items 700 px wide on a 1080 px screen give 540. The window is modal and opens after the
     * delay through a runnable posted on forView.
     */
    void showFontList(final View forView, long delay) {
        fontButton.setChecked(true);

        int initialFontChecked = -1;

        TextStickerDrawable textStickerDrawable = stickersView.getFocusedSticker();

        if (textStickerDrawable != null) {
            initialFontChecked = textStickerDrawable.getSticker().getFontId();
        }

        PopupMenuAdapter adapter = new PopupMenuAdapter(this, initialFontChecked);
        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        popupWindow.setModal(true);
        popupWindow.setAnchorView(forView);
        popupWindow.setAdapter(adapter);
        popupWindow.setContentWidth(Math.min(adapter.getMaxItemWidth(), halfScreenWidth));
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOnItemClickListener(new FontItemClickListener(this, popupWindow));
        popupWindow.setOnDismissListener(new FontPickerDismissListener(this));
        forView.postDelayed(new FontPickerRunnable(this, popupWindow), delay);
    }
}
