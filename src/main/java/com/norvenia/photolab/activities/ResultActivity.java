/*
 * Runs the screen that waits for and then shows one processed photo or movie, using greenrobot
 * EventBus events matched against a random sessionId. onCreate starts the OpeProcessor service
 * with the launching extras and a new session id, then sticky progress, result and error events
 * drive showResultFragment, which swaps between the processing fragment and the image or video
 * result fragment. All screen state, including the session id, is saved to and restored from a
 * Bundle so events posted before a rotation still match. Sharing uses the same session mechanism:
 * showShareWait opens a wait dialog and a new session id, and the ImageUriEvent or
 * NetworkErrorEvent that follows is accepted only while that dialog is still open.
 */
package com.norvenia.photolab.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.norvenia.photo.opeapi.exceptions.InvalidRectangle;
import com.norvenia.photo.opeapi.exceptions.NoSuchTemplate;
import com.norvenia.photolab.chooser.OnCancelCallback;
import com.norvenia.photolab.chooser.ProgressDialogFragment;
import com.norvenia.photolab.chooser.RateUsDialogFragment;
import com.norvenia.photolab.chooser.ResultFragment;
import com.norvenia.photolab.chooser.ResultProcessingFragment;
import com.norvenia.photolab.chooser.ResultVideoFragment;
import com.norvenia.photolab.chooser.ShareDialogFragment;
import com.norvenia.photolab.chooser.TextEditCallback;
import com.norvenia.photolab.chooser.TextEditDialogFragment;
import com.norvenia.photolab.database.TemplateDao;
import com.norvenia.photolab.events.Event;
import com.norvenia.photolab.events.ImageUriEvent;
import com.norvenia.photolab.events.NetworkErrorEvent;
import com.norvenia.photolab.events.ProcessingErrorEvent;
import com.norvenia.photolab.events.ProgressEvent;
import com.norvenia.photolab.events.ResultEvent;
import com.norvenia.photolab.models.TemplateModel;
import com.norvenia.photolab.models.TextSticker;
import com.norvenia.photolab.services.DownloadToGallery;
import com.norvenia.photolab.services.OpeProcessor;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.ArrayUtils;
import com.norvenia.photolab.utils.ErrorUtils;
import com.norvenia.photolab.utils.PermissionUtils;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends ToolbarActivity {

    public static final String TAG = AppUtils.getTag(ResultActivity.class);

    TemplateModel template;
    /**
     * Progress string resource id from the last ProgressEvent; -1 means no progress is known, and
     * in the demo version a result sets it to 0.
     */
    int lastStatus;
    boolean favorite;
    TemplateDao templateStore;
    private boolean pro;
    private boolean rateDialogRequested = false;
    /**
     * Cleared, with its pending showResultRunnable posts, in onDestroy under a lock on that
     * runnable.
     */
    private Handler showResultHandler;

    ResultEvent.Kind resultKind;
    Uri filePath;
    Uri resultUri;
    TextSticker[] textStickers;
    String movieText;

    /**
     * Random id of the current processing or share session; every event handler drops events whose
     * id differs, so events from an older session are ignored.
     */
    double sessionId;

    Toolbar.OnMenuItemClickListener menuItemClickListener;

    /**
     * Created once per activity instance and reattached to a recreated text dialog in
     * restoreTextInput.
     */
    private final TextEditCallback textInputCallback = new ResultTextListener(this);

    /**
     * Reattached to a recreated wait dialog in restoreShareCallback, the same way as the text
     * callback.
     */
    private OnCancelCallback shareCallback = new ShareStopListener(this);

    /**
     * Sticky, so an error posted while the activity was stopped is still delivered when onStart
     * registers it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void handle(ProcessingErrorEvent event) {
        if (event.getSessionId() != sessionId) {
            return;
        }

        final Throwable error = event.error;
        Context context = getApplicationContext();

        ErrorUtils.showError(context, TAG, error);
        // Removing the sticky event keeps it from being shown a second time after the next
        // registration, for example after a rotation.
        EventBus.getDefault().removeStickyEvent(event);

        if (AppUtils.isFinishingOrDestroyed(this)) {
            return;
        }

        // Bad-input and I/O errors only close this screen. A missing template goes back to
        // MainActivity. Any other error reopens the photo chooser for the same template so the
        // user can pick photos again.
        if (error instanceof InvalidRectangle || error instanceof IOException) {
            finish();
            return;
        }

        final Intent intent;
        if (error instanceof NoSuchTemplate) {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        } else {
            final Bundle extras = getIntent().getExtras();
            intent = new Intent(context, PhotoChooserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("group_id", extras.getInt("group_id"));
            intent.putExtra(Intent.EXTRA_UID, template.id);
            intent.putExtra(Intent.EXTRA_TITLE, template.title);
            intent.putExtra("is_face_detect", template.isFaceDetect);
            intent.putExtra("is_animated", template.isAnimated);
            intent.putExtra("max", template.maxPhotos);
            // The chooser is opened in pro mode only when pro is available and the launching
            // intent asked for it; either alone is not enough.
            if (AppUtils.isProAvailable(this) && extras.getBoolean("pro", false)) {
                intent.putExtra("pro", true);
            }

            startActivity(intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void handle(ResultEvent event) {
        if (event.getSessionId() != sessionId) {
            return;
        }
        // A result makes any earlier error from the same session stale, so the pending error is
        // dropped before it can be delivered.
        EventBus.getDefault().removeStickyEvent(ProcessingErrorEvent.class);

        if (AppUtils.isFinishingOrDestroyed(this)) {
            return;
        }
        // resetResult clears movieText along with everything else, so the user's movie text is
        // held here and put back afterwards.
        String movieText = this.movieText;
        resetResult();

        // resetResult has just set lastStatus to -1, so it stays -1 outside the demo version and
        // becomes 0 in it. That 0 is what lets showResultFragment call maybeShowResult on the
        // processing fragment instead of replacing it.
        lastStatus = AppUtils.isDemoVersion(this) ? 0 : lastStatus;
        this.movieText = movieText;
        this.resultKind = event.kind;
        this.filePath = event.fileUri;
        this.resultUri = event.uri;
        showResultFragment();
        incrementResultCounter();
    }

    /**
     * Clears every result field and starts a new session id, so a later event from the finished
     * session is ignored.
     */
    final void resetResult() {
        resultKind = null;
        if (AppUtils.isDemoVersion(this)) {
        }
        lastStatus = -1;
        filePath = null;
        resultUri = null;
        localShareUri = null;
        movieText = null;
        textStickers = null;
        sessionId = Event.nextRandom();
    }

    /**
     * Counts results in this activity's private preferences and flags the rate dialog on every
     * fifth one; for example, a stored 9 becomes 10, and 10 % 5 == 0 sets the flag.
     */
    private void incrementResultCounter() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        int result = preferences.getInt("result_counter", 0) + 1;
        preferences.edit().putInt("result_counter", result).apply();
        if (result % 5 == 0) {
            rateDialogRequested = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void handle(ProgressEvent event) {
        if (event.getSessionId() != sessionId) {
            return;
        }
        // Only the newest progress matters, so the sticky progress event is dropped once it has
        // been applied.
        EventBus.getDefault().removeStickyEvent(ProgressEvent.class);

        if (AppUtils.isFinishingOrDestroyed(this)) {
            return;
        }
        this.lastStatus = event.progressResId;
        showResultFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("InflateParams")
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void handle(ImageUriEvent event) {
        if (event.getSessionId() != sessionId) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(ImageUriEvent.class);

        if (AppUtils.isFinishingOrDestroyed(this)) {
            return;
        }

        // The link is shared only if the wait dialog opened by showShareWait is still there. If
        // the user has closed it, the uploaded link is ignored.
        if (!dismissShareWait()) {
            return;
        }

        // A new session id makes a repeat of the same event fail the id check, so the share sheet
        // opens only once.
        sessionId = Event.nextRandom();

        Toast toast = new Toast(this);
        toast.setView(getLayoutInflater().inflate(R.layout.share_toast, null, false));
        // Places the toast just below the toolbar: the y offset is the toolbar's maximum height
        // plus the grid divider size.
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.group_grid_divider) + getToolbarMaxHeight());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

        shareLink(event.getUri());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void handle(NetworkErrorEvent event) {
        if (event.getSessionId() != sessionId) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);

        // Like the link, a network error is reported only while the share wait dialog was still
        // open.
        if (AppUtils.isFinishingOrDestroyed(this) || !dismissShareWait()) {
            return;
        }

        ErrorUtils.showError(getApplicationContext(), TAG, event.error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentFrameBackground(R.color.default_background);

        Bundle extras = getIntent().getExtras();
        templateStore = new TemplateDao(this);
        // The class loader must be set before reading the parcelable template, or the Bundle
        // cannot rebuild a TemplateModel.
        extras.setClassLoader(TemplateModel.class.getClassLoader());
        template = extras.getParcelable("template");
        pro = extras.getBoolean("pro");
        favorite = AppUtils.isFavoritesEnabled() && templateStore.isFavorite(template.id);

        // After recreation, processing is restarted only if no result file exists and OpeProcessor
        // is no longer running. A running service keeps posting events with the restored session
        // id, so those events still match.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            showResultFragment();
            restoreTextInput();
            restoreShareCallback();

            if (filePath == null && !AppUtils.isServiceRunning(this, OpeProcessor.class)){
                startProcessing();
            }
        } else {
            // On a first start the launching extras take the place of saved state. A file_path
            // already present there skips processing.
            restoreState(extras);
            showResultFragment();

            if (filePath == null) {
                startProcessing();
            }
        }

        // Pretend there is no hardware menu key so the toolbar always shows its overflow menu
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            final Field hasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (hasPermanentMenuKey != null) {
                hasPermanentMenuKey.setAccessible(true);
                hasPermanentMenuKey.setBoolean(config, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If a share dialog was open when state was saved, it is rebuilt by running shareLink
        // again with the saved Uri.
        final boolean shouldRecreateShareDialog = savedInstanceState != null
                && !AppUtils.isEmpty(localShareUri)
                && savedInstanceState.getBoolean("recreate_share_dialog", false);
        if (shouldRecreateShareDialog) {
            shareLink(localShareUri);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls, such as those in startProcessing and the
        // error handler, read its extras.
        setIntent(intent);
    }

    private void restoreState(final Bundle state) {
        // A missing kind is read as -1 and passed to Kind.parse, the same default
        // onSaveInstanceState relies on when it skips a null kind.
        resultKind = ResultEvent.Kind.parse(state.getInt(ResultEvent.Kind.EXTRA, -1));
        if (AppUtils.isDemoVersion(this)) {
        }
        lastStatus = state.getInt("last_status", -1);
        filePath = state.getParcelable("file_path");
        resultUri = state.getParcelable("result_uri");
        localShareUri = state.getParcelable("local_share_uri");
        movieText = state.getString("movie_text");
        // getParcelableArray returns Parcelable[], which cannot be cast to TextSticker[], so the
        // elements are copied into a new array of the right type.
        Parcelable[] parcelables = state.getParcelableArray(TextSticker.EXTRA);
        if (parcelables != null) {
            textStickers = ArrayUtils.copyOf(parcelables, parcelables.length, TextSticker[].class);
        }
        // Defaults to 0.0 when absent, so any event id differs from it until startProcessing or
        // resetResult assigns a random one.
        sessionId = state.getDouble("session_id");
        rateDialogRequested = state.getBoolean("rate_dialog_requested", false);
    }

    /**
     * Picks the content fragment from the current state. With no result it shows or updates the
     * processing fragment. With a result it shows ResultFragment for an image or
     * ResultVideoFragment for a movie. An existing fragment is reused only when it already shows
     * the same filePath; otherwise it is removed and a new one added.
     */
    final void showResultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        if (resultKind == null) {
            if (fragment instanceof ResultProcessingFragment) {
                // Reads as !demo || (lastStatus != -1 && lastStatus != 0): outside the demo
                // version progress is always forwarded, while in the demo version the values -1
                // and 0 are not.
                if (!AppUtils.isDemoVersion(this) || lastStatus != -1 && lastStatus != 0) {
                    ((ResultProcessingFragment) fragment).setProgressResId(lastStatus);
                }
            } else {
                FragmentTransaction ft = fm.beginTransaction();
                if (fragment != null) {
                    ft.remove(fragment);
                }

                fragment = new ResultProcessingFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("pro", pro);
                fragment.setArguments(bundle);

                ft.add(R.id.content_frame, fragment, ResultProcessingFragment.TAG);
                ft.commit();
                // Each fragment swap drops the listener the old fragment stored through
                // setToolbarMenuListener.
                clearMenuClickListener();
            }
        } else {
            if (AppUtils.isDemoVersion(this) && lastStatus == 0
                    && fragment instanceof ResultProcessingFragment) {
                ((ResultProcessingFragment)fragment).maybeShowResult();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("file_path", filePath);
            bundle.putDouble("session_id", sessionId);
            bundle.putInt(ResultEvent.Kind.EXTRA, resultKind.ordinal());

            // A pro template in the demo version does not show the result here. The result bundle
            // and the template go to ProBannerActivity, and this screen closes.
            if (AppUtils.isDemoVersion(this) && pro) {
                Intent intent = new Intent(this, ProBannerActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("banner_kind", ProBannerActivity.Kind.DEMO.ordinal());
                intent.putExtra("template", template);
                intent.putExtra("extra_template_name", template.title);
                startActivity(intent);
                finish();
                return;
            } else {
                boolean replace = false;
                switch (resultKind) {
                    case IMAGE:
                        if (fragment != null) {
                            // Same file already on screen: only the text stickers are refreshed,
                            // for example after the sticker editor returns.
                            if (ResultFragment.TAG.equals(fragment.getTag()) && filePath != null
                                    && filePath.equals(((ResultFragment) fragment).getFileUri())) {
                                ((ResultFragment) fragment).setStickers(textStickers);
                                break;
                            }
                            replace = true;
                        }

                        FragmentTransaction ft = fm.beginTransaction();
                        if (replace) {
                            ft.remove(fragment);
                        }
                        bundle.putParcelableArray(TextSticker.EXTRA, textStickers);
                        bundle.putParcelable("result_uri", resultUri);
                        fragment = new ResultFragment();
                        fragment.setArguments(bundle);

                        ft.add(R.id.content_frame, fragment, ResultFragment.TAG);
                        ft.commit();
                        clearMenuClickListener();
                        break;
                    case MOVIE:
                        if (fragment != null) {
                            if (ResultVideoFragment.TAG.equals(fragment.getTag()) && filePath != null
                                    && filePath.equals(((ResultVideoFragment) fragment).getFileUri())) {
                                break;
                            }
                            replace = true;
                        }

                        ft = fm.beginTransaction();
                        if (replace) {
                            ft.remove(fragment);
                        }

                        bundle.putBoolean("has_text", template.hasText);
                        fragment = new ResultVideoFragment();
                        fragment.setArguments(bundle);

                        ft.add(R.id.content_frame, fragment, ResultVideoFragment.TAG);
                        ft.commit();
                        clearMenuClickListener();
                        break;
                    default:
                        // Reached only for a kind other than IMAGE or MOVIE.
                        throw new IllegalStateException("event.kind");
                }
            }
        }
    }

    private void startProcessing() {
        Intent intent = new Intent(this, OpeProcessor.class);
        // The service gets every launching extra plus a new session id, and it must tag its events
        // with that id for them to be accepted here.
        intent.putExtras(getIntent().getExtras());

        sessionId = Event.nextRandom();
        intent.putExtra("session_id", sessionId);
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the visible
        // activity. Sticky subscriptions catch up on events posted in between.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("template", template);
        outState.putInt("last_status", lastStatus);
        if (resultKind != null) {
            outState.putInt(ResultEvent.Kind.EXTRA, resultKind.ordinal());
        }
        outState.putParcelable("file_path", filePath);
        outState.putParcelable("local_share_uri", localShareUri);
        outState.putParcelable("result_uri", resultUri);
        outState.putString("movie_text", movieText);
        outState.putParcelableArray(TextSticker.EXTRA, textStickers);
        outState.putDouble("session_id", sessionId);
        outState.putBoolean("rate_dialog_requested", rateDialogRequested);
        final Fragment shareDialog = getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        if (shareDialog != null) {
            // Only the share dialog's presence is saved; onCreate rebuilds it from
            // local_share_uri.
            outState.putBoolean("recreate_share_dialog", true);
        }
    }

    @Override
    public void inflateToolbarMenu(int menuRes) {
        super.inflateToolbarMenu(menuRes);

        Menu menu = getToolbarMenu();
        if (menu != null) {
            MenuItem favorite = menu.findItem(R.id.favorite);
            if (AppUtils.isFavoritesEnabled()) {
                favorite.setIcon(this.favorite ? R.drawable.ic_favorite1 : R.drawable.ic_favorite0);
                favorite.setChecked(this.favorite);
            } else {
                favorite.setVisible(false);
            }
        }

        // The toolbar gets its own listener through super, while the overridden setter below only
        // records listeners passed in by others.
        super.setToolbarMenuListener(new ResultMenuItemClickListener(this));
    }

    @Override
    public void setToolbarMenuListener(Toolbar.OnMenuItemClickListener menuItemClickListener) {
        // Does not touch the toolbar; the listener is kept in menuItemClickListener until
        // clearMenuClickListener drops it on a fragment swap.
        this.menuItemClickListener = menuItemClickListener;
    }

    private void clearMenuClickListener() {
        this.menuItemClickListener = null;
    }

    final void downloadToGallery() {
        // When this returns false, the save stops here, and onRequestPermissionsResult calls the
        // method again with request code 31 once the permission is granted.
        if (!PermissionUtils.ensureActivityPermissions(this,
                31, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }
        AnalyticsEvent.logSaveToDisk(this, template.title);
        Intent intent = new Intent(getApplicationContext(), DownloadToGallery.class);
        intent.setData(resultUri);
        intent.putExtra("file_path", filePath);
        // Stickers are passed only when present, so the service can tell a plain result from one
        // that has text drawn on it.
        if (textStickers != null && textStickers.length > 0) {
            intent.putExtra(TextSticker.EXTRA, textStickers);
        }
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the save only for the matching request code when the first requested permission
        // is write storage and it was granted.
        if (requestCode == 31
                && permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadToGallery();
        }
    }

    final void showTextInput() {
        TextEditDialogFragment dialog = new TextEditDialogFragment();
        dialog.setCallback(textInputCallback);
        Bundle bundle = new Bundle();
        // Limits the movie text to 20 characters and fills in the current text when there is any.
        bundle.putInt("text_length", 20);
        if (movieText != null && movieText.length() > 0) {
            bundle.putString(Intent.EXTRA_TEXT, movieText);
        }
        dialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(dialog, TextEditDialogFragment.TAG).commit();
    }

    /**
     * A dialog rebuilt by the fragment manager is a new instance without the callback set on the
     * old one, so it is set again here.
     */
    private void restoreTextInput() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(TextEditDialogFragment.TAG);
        if (dialog instanceof TextEditDialogFragment) {
            ((TextEditDialogFragment)dialog).setCallback(textInputCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4001 returns edited text stickers. The earlier shared image no longer matches
        // them, so localShareUri is cleared, and showResultFragment passes the stickers to the
        // ResultFragment already on screen.
        if (requestCode == 4001 && resultCode == RESULT_OK) {
            Parcelable[] parcelables = data.getParcelableArrayExtra(TextSticker.EXTRA);
            textStickers = parcelables == null ? null : ArrayUtils.copyOf(parcelables, parcelables.length, TextSticker[].class);

            localShareUri = null;
            showResultFragment();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    Uri localShareUri;

    @TargetApi(Build.VERSION_CODES.M)
    protected void shareLink(Uri uri) {
        Log.i(TAG, "share link: " + uri);
        if (AppUtils.isEmpty(uri)) {
            AppUtils.showToast(this, R.string.share_error);
            return;
        }

        // Kept so that onSaveInstanceState can store it and the share dialog can be rebuilt after
        // recreation.
        localShareUri = uri;

        FragmentManager fm = getSupportFragmentManager();
        ShareDialogFragment dialogFragment = (ShareDialogFragment) fm.findFragmentByTag(ShareDialogFragment.TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // A file: Uri is turned into a share Uri by AppUtils.getShareUri, with permissions granted
        // through AppUtils, before it goes to other apps. Other schemes are passed as they are.
        if ("file".equals(uri.getScheme())) {
            File path = new File(uri.getPath());
            Uri shareUri = AppUtils.getShareUri(getApplicationContext(), path);

            AppUtils.grantUriPermissions(getApplicationContext(), shareIntent, shareUri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        Resources resources = getResources();
        String shareServerCaption = resources.getString(R.string.share_server_caption);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareServerCaption);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareServerCaption);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.email_subject));

        try {
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(shareIntent,
                    AppUtils.hasMarshmallow() ? PackageManager.MATCH_ALL : 0);
            if (list != null && list.size() > 0) {
                ArrayList<ResolveInfo> apps = new ArrayList<>(list.size());
                apps.addAll(list);
                ShareDialogFragment.show(fm, apps, shareIntent, template.title);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a wait dialog was found and its cancel callback attached again.
     */
    private boolean restoreShareCallback() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).setCancelCallback(shareCallback);
            return true;
        }
        return false;
    }


    final void showShareWait() {
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, getString(R.string.share_wait));
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCancelCallback(shareCallback);
        getSupportFragmentManager().beginTransaction().add(dialog, ProgressDialogFragment.TAG).commit();

        // The new id is set after the dialog is added, so only events tagged with this share
        // session are accepted by the link and network-error handlers.
        sessionId = Event.nextRandom();
    }

    /**
     * Returns false when no wait dialog exists; both share handlers then ignore their event.
     */
    private boolean dismissShareWait() {
        ProgressDialogFragment dialog;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment instanceof ProgressDialogFragment) {
            dialog = (ProgressDialogFragment) fragment;
        } else {
            return false;
        }

        dialog.dismiss();

        return true;
    }

    private final Runnable showResultRunnable = new ShowResultRunnable(this);

    @Override
    public void onBackPressed() {
        // When the rate dialog is due and shouldShow returns true, this back press is consumed and
        // the screen stays open.
        if (rateDialogRequested && RateUsDialogFragment.shouldShow(this)) {
            return;
        }

        // Leaving the screen stops OpeProcessor, so processing for this session does not go on in
        // the background.
        Intent serviceIntent = new Intent(getApplicationContext(), OpeProcessor.class);
        stopService(serviceIntent);

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Any posted showResultRunnable is removed before destruction so it cannot run against a
        // destroyed activity.
        synchronized (showResultRunnable) {
            if (showResultHandler != null) {
                showResultHandler.removeCallbacks(showResultRunnable);
                showResultHandler = null;
            }
        }
        super.onDestroy();
    }


}
