/*
 * Activity that lets the user log in to one social network, browse albums, pick photos and return
 * them to the caller. The network comes from the social_type extra and is wrapped in a
 * SocialDelegate that receives the lifecycle callbacks. Four fragments are swapped in the content
 * frame by index, and currentFragment tracks which one should show. Errors and login state changes
 * arrive as local broadcasts. The selection, screen and pending error survive recreation through
 * saved state, and when enough photos are picked the result is set and the album is saved.
 */
package com.norvenia.photolab.social;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.View;
import android.view.Window;

import com.norvenia.photolab.activities.CropNRotateActivity;
import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.models.CropNRotateModel;
import com.norvenia.photolab.models.ImageUriPair;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.Macros;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.social.data.SocialAlbumStore;
import com.norvenia.photolab.social.fb.FbSocialProvider;
import com.norvenia.photolab.social.instagram.InstSocialProvider;
import com.norvenia.photolab.social.vk.VkSocialProvider;
import com.norvenia.photolab.utils.AppUtils;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.photolab.utils.analytics.AnalyticsEvent;
import com.norvenia.qtphotolabpro.R;

import java.util.ArrayList;

public class SocialMainActivity extends ToolbarActivity implements SocialListener {
    private SocialDelegate provider;

    /**
     * Indexed by LOGIN, LOGOUT, ALBUM and PHOTO. The slots are filled in onCreate, and the album
     * and photo slots are replaced in onStateChanged.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * Index of the screen that should be visible; it is saved across recreation and read by
     * restoreFragment.
     */
    private int currentFragment = 0;

    private SocialType socialType;
    /**
     * Number of photos to collect before the activity finishes, taken from the intent with a
     * default of 1.
     */
    private int maxCount = 1;
    private ArrayList<Photo> selectedPhotos;
    /**
     * Album remembered from an earlier pick. restoreFragment uses it once to open that album and
     * then clears it.
     */
    private Macros macros;

    android.support.v7.app.AlertDialog errorDialog = null;
    /**
     * The pending error message and its critical flag are kept in fields so the dialog can be
     * shown again after recreation.
     */
    String errorMessage = null;
    boolean criticalError = false;

    @Override
    protected void initToolbarTitle() {
        super.setSubtitleText(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        super.setContentFrameBackground(R.color.default_background);
        super.setToolbarMenuListener(toolbarMenuListener);
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_FRAGMENT)) {
            currentFragment = savedInstanceState.getInt(CURRENT_FRAGMENT);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_PHOTO_LIST)) {
            selectedPhotos = savedInstanceState.getParcelableArrayList(SELECTED_PHOTO_LIST);
        } else {
            selectedPhotos = new ArrayList<>();
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ERROR_MESSAGE)) {
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE);
            criticalError = savedInstanceState.getBoolean(CRITICAL_ERROR, false);
            // A restored error is shown again straight away, with the same critical flag as
            // before.
            showErrorDialog();
        }

        // Without a social_type extra the activity finishes immediately.
        if (getIntent() != null && getIntent().hasExtra(SOCIAL_TYPE)) {
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            // The extra is an ordinal into SocialType.values() and defaults to the first constant.
            // Any type other than VK and INSTAGRAM gets FbSocialProvider.
            socialType = SocialType.values()[getIntent().getIntExtra(SOCIAL_TYPE, 0)];

            switch (socialType) {
                case VK:
                    provider = new VkSocialProvider();
                    break;
                case INSTAGRAM:
                    provider = new InstSocialProvider();
                    break;
                default:
                    provider = new FbSocialProvider();
            }

            AnalyticsEvent.socialOpened(this, String.valueOf(socialType));

            provider.init(this, this, savedInstanceState);
            macros = SocialAlbumStore.load(this, socialType);

            FragmentManager fm = getSupportFragmentManager();
            Fragment fr = fm.findFragmentById(R.id.content_frame);
            // After recreation the fragment manager already holds the visible fragment. It is
            // reused for its own slot so the array entry and the fragment on screen are the same
            // object, while the other slots get new instances.
            fragments[LOGIN] = (savedInstanceState != null && fr != null && fr instanceof SocialLoginFragment) ? fr : new SocialLoginFragment();
            fragments[ALBUM] = (savedInstanceState != null && fr != null && fr instanceof AlbumsFragment) ? fr : new AlbumsFragment();
            fragments[PHOTO] = (savedInstanceState != null && fr != null && fr instanceof SocialPhotosFragment) ? fr : new SocialPhotosFragment();
            fragments[LOGOUT] = (savedInstanceState != null && fr != null && fr instanceof SocialLogoutFragment) ?fr : new SocialLogoutFragment();

            // Only a fresh start asks the login fragment to log in automatically.
            if (savedInstanceState == null) {
                ((SocialLoginFragment) fragments[LOGIN]).setAutoLogin(true);
            }

            // One receiver handles both error and state-change broadcasts, and onDestroy
            // unregisters it.
            errorReceiver = new SocialErrorReceiver(this);
            IntentFilter filter = new IntentFilter(SocialMainActivity.ACTION_SOCIAL_ERROR);
            filter.addAction(SocialMainActivity.ACTION_SOCIAL_STATE_CHANGED);
            LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, filter);

        } else
            finish();
    }

    public SocialDelegate getProvider() {
        return provider;
    }

    private final OnMenuItemClickListener toolbarMenuListener = new SocialMenuItemListener(this);

    OnMenuItemClickListener menuListener;

    /**
     * The toolbar gets a single listener, once, through super in onCreate. Later calls here only
     * store the given listener in menuListener, which showFragment resets to null on every switch.
     */
    @Override
    public void setToolbarMenuListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void setBackButtonVisible(boolean visible) {
        if (visible) {
            setupBackButton();
        } else {
            hideNavButton();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back from the photo list returns to the albums, so the tracked index moves back
        // with it.
        if (currentFragment == PHOTO) {
            currentFragment = ALBUM;
        }
    }

    void selectFragment(int position, boolean addToBackStack) {
        showFragment(position, addToBackStack, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showFragment(int position, boolean addToBackStack, boolean clearBackStack) {
        // No fragment transaction is started once the activity is finishing or destroyed.
        if (AppUtils.isFinishingOrDestroyed(this)) {
            return;
        }
        currentFragment = position;
        FragmentManager fm = getSupportFragmentManager();
        // If the target is already in the frame, only currentFragment changes, and the toolbar and
        // title are left as they are.
        if (fm.findFragmentById(R.id.content_frame) == fragments[position])
            return;

        if (clearBackStack) {
            // One pop is queued per back-stack entry. The pops run asynchronously and are applied
            // by executePendingTransactions below, before the new transaction.
            int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fm.popBackStack();
            }
        }

        // Toolbar state from the previous fragment is reset, so the new one starts with no back
        // button, no progress and no menu.
        setBackButtonVisible(false);
        setProgressVisible(false);
        super.clearToolbarMenu();
        menuListener = null;

        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.content_frame) != null) {
            transaction.replace(R.id.content_frame, fragments[position]);
        } else {
            transaction.add(R.id.content_frame, fragments[position]);
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Executing the commit at once puts the fragment in the frame before the title is set and
        // before later findFragmentById checks.
        fm.executePendingTransactions();
        updateTitle(position);
    }

    private void updateTitle(int position) {
        // LOGIN and LOGOUT get their own titles, ALBUM gets the album prompt, and any other index,
        // PHOTO here, gets the photo prompt.
        setTitle(position == LOGIN ? R.string.social_login : (position == LOGOUT ? R.string.social_logout : (position == ALBUM ? R.string.social_select_album : R.string.social_select_photo)));
    }

    @Override
    protected void restoreFragment() {
        super.restoreFragment();
        // The login screen wins when there is no provider or it cannot load. Logout and photo
        // screens are kept only when something is behind them, namely a back-stack entry or an
        // album. Any other case falls back to an album list with a cleared back stack.
        if (provider == null || !provider.canLoad()) {
            selectFragment(LOGIN, false);
        } else if (currentFragment == LOGOUT && getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            selectFragment(LOGOUT, false);
        } else if (currentFragment == PHOTO && ((SocialPhotosFragment) fragments[PHOTO]).getAlbum() != null) {
            selectFragment(PHOTO, false);
        } else {
            showFragment(ALBUM, false, true);
            if (((AlbumsFragment) fragments[ALBUM]).isAdapterEmpty()) {
                ((AlbumsFragment) fragments[ALBUM]).reload();
            }
            // A saved album opens its photo list on top of the albums only once, because macros is
            // cleared right after.
            if (macros != null) {
                onAlbumSelected(macros.getAlbum());
            }
        }
        macros = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        provider.onResume();
        // resumed gates onStateChanged, so fragment switches from broadcasts only happen while the
        // activity is in the foreground.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        provider.onPause();
        resumed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        provider.onActivityResult(requestCode, resultCode, data);
    }

    BroadcastReceiver errorReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (provider != null) {
            provider.onDestroy();
        }
        // errorReceiver stays null when onCreate finished early, and then unregistering is
        // skipped.
        if (errorReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        provider.saveState(outState);
        outState.putInt(CURRENT_FRAGMENT, currentFragment);
        outState.putParcelableArrayList(SELECTED_PHOTO_LIST, selectedPhotos);

        // The key is written even when errorMessage is null. onCreate then finds the key, restores
        // null, and showErrorDialog does nothing.
        outState.putString(ERROR_MESSAGE, errorMessage);
        outState.putBoolean(CRITICAL_ERROR, criticalError);
    }


    /**
     * The photo fragment is given its album before it is shown, and the switch goes on the back
     * stack so Back returns to the albums.
     */
    @Override
    public void onAlbumSelected(Album album) {
        ((SocialPhotosFragment) fragments[PHOTO]).setAlbum(album);
        selectFragment(PHOTO, true);
    }

    @Override
    public void onPhotoClicked(Photo photo, View v) {
        // While below the limit, a click toggles the photo; at the limit, clicks change nothing
        // and only finish again. With maxCount 3, clicking A, B, A leaves only B, and clicking C
        // and D then reaches three and finishes.
        if (selectedPhotos.size() < maxCount) {
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
            } else {
                selectedPhotos.add(photo);
            }
        }

        if (selectedPhotos.size() >= maxCount) {
            // For a single pick, on devices with transitions and when the caller passed crop
            // extras, the crop screen is started directly with a shared-element animation on the
            // clicked view.
            if (AppUtils.isTransitionSupported() && maxCount == 1) {
                Intent origIntent = getIntent();
                if (origIntent != null && origIntent.hasExtra(EXTRA_CROP_N_ROTATE_EXTRA)) {

                    Intent intent = new Intent(this, CropNRotateActivity.class);
                    Bundle extras = origIntent.getBundleExtra(EXTRA_CROP_N_ROTATE_EXTRA);
                    intent.putExtras(extras);

                    Uri sourceUri = Uri.parse(photo.getSourceUrl());
                    Uri thumbnailUri = Uri.parse(photo.getThumbnailUrl());
                    ImageUriPair imageUriPair = new ImageUriPair(thumbnailUri, null, sourceUri);
                    CropNRotateModel cropNRotatePhoto = new CropNRotateModel(imageUriPair);

                    intent.putExtra(CropNRotateModel.EXTRA, new CropNRotateModel[]{cropNRotatePhoto});
                    String imageSource = socialType.toString();
                    intent.putExtra(EXTRA_IMAGE_SOURCE, imageSource);
                    int sizeX = photo.getWidth();
                    int sizeY = photo.getHeight();

                    // Sizes are forwarded only when both are positive.
                    if (sizeX > 0 && sizeY > 0) {
                        intent.putExtra(EXTRA_SIZE_X, sizeX);
                        intent.putExtra(EXTRA_SIZE_Y, sizeY);
                    }

                    String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
                    AnalyticsEvent.logPhotoSelected(this, title, imageSource);

                    BitmapCache cache = BitmapCache.getInstance(this);

                    // Clear the cache but keep the image used by the shared element transition
                    if (AppUtils.isTransitionSupported() && v != null) {
                        Object bitmap = cache.get(cropNRotatePhoto.imageUriPair.localUri);
                        cache.clear();
                        if (bitmap != null) {
                            cache.put(cropNRotatePhoto.imageUriPair.localUri, bitmap);
                        }
                    } else {
                        cache.clear();
                    }

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            new Pair<View, String>(v, getString(R.string.transition_image_name)));
                    ActivityCompat.startActivity(this, intent, options.toBundle());
                }
            }

            // This runs whenever the limit is reached, whether or not the crop screen was started.
            finishWithResult();
        }
    }

    @Override
    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo);
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    boolean resumed = false;

    @Override
    public void onStateChanged(Exception ex) {
        // Both browsing fragments are replaced so nothing loaded before the change is shown, while
        // the login and logout fragments are kept.
        fragments[ALBUM] = new AlbumsFragment();
        fragments[PHOTO] = new SocialPhotosFragment();

        // Screens switch only while resumed. A provider that can load goes to a reloaded album
        // list with a cleared back stack, and a logged-out one goes to the login screen, with the
        // exception's message if there is one.
        if (resumed) {
            if (provider != null && provider.canLoad()) {
                showFragment(ALBUM, false, true);
                ((AlbumsFragment) fragments[ALBUM]).reload();
            } else if (provider != null && provider.isLoggedOut()) {
                showFragment(LOGIN, false, true);
                if (ex != null) {
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(ex.getMessage())
                            .show();
                }
            }
        }
    }

    final void finishWithResult() {
        // An empty selection leaves the activity open.
        if (selectedPhotos != null && selectedPhotos.size() != 0) {

            if (currentFragment == PHOTO) {
                currentFragment = ALBUM;
            }
            ArrayList<ImageUriPair> imageUriPairs = new ArrayList<>(selectedPhotos.size());

            for (Photo photo : selectedPhotos) {
                Uri sourceUri = Uri.parse(photo.getSourceUrl());
                Uri thumbnailUri = Uri.parse(photo.getThumbnailUrl());
                imageUriPairs.add(new ImageUriPair(thumbnailUri, null, sourceUri));
            }

            // Each photo is returned as an ImageUriPair built from its thumbnail and source urls
            // with a null middle argument, along with the social type the caller passed.
            setResult(RESULT_OK, new Intent()
                    .putExtra(ImageUriPair.EXTRA, imageUriPairs)
                    .putExtra(SOCIAL_TYPE, getIntent().getIntExtra(SOCIAL_TYPE, 0))
            );
            finish();


            // After finishing, the album behind the photo list is saved per network, so a later
            // session can reopen it through restoreFragment.
            Album album = ((SocialPhotosFragment) fragments[PHOTO]).getAlbum();
            if (album != null) {
                Macros macros = new Macros(SocialType.values()[getIntent().getIntExtra(SOCIAL_TYPE, 0)]);
                macros.setAlbum(album);
                SocialAlbumStore.save(this, macros);
            }

        }
    }

    final void showErrorDialog() {
        if (errorMessage != null) {
            errorDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setPositiveButton(ACCEPT_TITLE, null)
                    .setMessage(errorMessage)
                    .create();
            errorDialog.setOnDismissListener(new SocialDismissListener(this));
            // A critical error cannot be cancelled by touching outside the dialog, and dismissal
            // is handled by SocialDismissListener.
            errorDialog.setCanceledOnTouchOutside(!criticalError);
            errorDialog.show();
        }
    }

    /**
     * A null context or message sends nothing. The critical flag is only added when finish is
     * true, so a missing extra means not critical, as onCreate's restore assumes with its false
     * default.
     */
    public static void sendError(Context context, String error, boolean finish) {
        if (context == null || error == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SOCIAL_ERROR);

        intent.putExtra(ERROR_MESSAGE, error);
        if (finish) {
            intent.putExtra(CRITICAL_ERROR, true);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The broadcast carries no extras, and onCreate registers the same receiver for this action as
     * for errors.
     */
    public static void sendStateChanged(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SOCIAL_STATE_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Indexes into fragments, which must stay distinct and below the array length of 4.
     */
    private static final int LOGIN = 0;
    static final int LOGOUT = 1;
    private static final int ALBUM = 2;
    private static final int PHOTO = 3;

    public static final String ACTION_SOCIAL_ERROR = "ACTION_SOCIAL_ERROR";
    public static final String ACTION_SOCIAL_STATE_CHANGED = "ACTION_SOCIAL_STATE_CHANGED";

    /**
     * Keys used for the saved instance state and for the error broadcast extras.
     */
    private static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
    private static final String SELECTED_PHOTO_LIST = "SELECTED_PHOTO_LIST";
    static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final String ACCEPT_TITLE = "Ok";
    static final String CRITICAL_ERROR = "CRITICAL_ERROR";

    /**
     * Intent extra keys shared with callers and with CropNRotateActivity.
     */
    private static final String EXTRA_IMAGE_SOURCE = "image_source";
    private static final String EXTRA_MAX_COUNT = "extra_max_count";
    private static final String EXTRA_SIZE_X = "full_size_x";
    private static final String EXTRA_SIZE_Y = "full_size_y";
    public static final String EXTRA_CROP_N_ROTATE_EXTRA = "crop_n_rotate_activity_extra";
    public static final String SOCIAL_TYPE = "social_type";
}
