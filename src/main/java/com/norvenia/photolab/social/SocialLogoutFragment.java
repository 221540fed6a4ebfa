/*
 * Shows the signed-in account for the activity's provider and offers a logout button. Each resume
 * starts a background user-info task, cancelling any earlier one, and turns on the toolbar
 * progress. The task stores its result in userInfo and calls updateUserView, which shows the name
 * and avatar or an error message. The avatar comes from the shared bitmap cache, or is loaded in
 * the background on a miss.
 */
package com.norvenia.photolab.social;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photolab.activities.ToolbarActivity;
import com.norvenia.photolab.chooser.BaseFragment;
import com.norvenia.photolab.loader.AbstractBitmapTask;
import com.norvenia.photolab.loader.MediaBitmapTask;
import com.norvenia.photolab.models.RotateBitmap;
import com.norvenia.photolab.social.data.UserInfo;
import com.norvenia.photolab.utils.BitmapCache;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

public class SocialLogoutFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nameView;
    /**
     * Kept so a new load can cancel one still in flight.
     */
    private AsyncTask<Void, Void, UserInfo> loadTask;
    /**
     * Written by UserInfoTask on the main thread; null until a load returns a result.
     */
    UserInfo userInfo;
    /**
     * UserInfoTask reads this on its background thread; it is set in onCreateView, which runs
     * before onResume starts the task.
     */
    SocialDelegate socialSource;
    private BitmapCache<Uri> bitmapCache;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_logout, container, false);

        final SocialMainActivity activity = (SocialMainActivity) getActivity();
        this.socialSource = activity.getProvider();
        // Without a provider the view fields stay unset, and updateUserView then returns early
        // because socialSource is null.
        if(socialSource != null) {
            avatarView = (ImageView) view.findViewById(android.R.id.icon);
            nameView = (TextView) view.findViewById(R.id.tvUserName);
            nameView.setTypeface(FontUtils.getBoldTypeface(activity));
            TextView tvSocialName = (TextView) view.findViewById(R.id.tvSocialName);
            tvSocialName.setText(activity.getString(R.string.social_you_logged, activity.getString(socialSource.getNameResId())));
            tvSocialName.setTypeface(FontUtils.getRegularTypeface(activity));

            Button btnLogout = (Button) view.findViewById(android.R.id.button1);
            btnLogout.setTypeface(FontUtils.getBoldTypeface(activity));
            btnLogout.setOnClickListener(new LogoutClickListener(this));

            activity.setTitle(R.string.social_logout);
            activity.setBackButtonVisible(true);
            activity.refreshToolbar();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The cache is obtained with the activity here, while the avatar task is given the
        // application context.
        bitmapCache = BitmapCache.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
        // Runs right after the load starts, so a userInfo kept by the retained instance is shown
        // while the new one loads.
        updateUserView();
    }

    private void loadUserInfo() {
        // cancel(true) may interrupt a fetch still running; on an already finished task it has no
        // effect.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        ((ToolbarActivity) getActivity()).setProgressVisible(true);

        // The task drops its result if it was cancelled or the activity is finishing or destroyed.
        loadTask = new UserInfoTask(this).execute();
    }

    final void updateUserView() {
        // Skips the update when detached, without a provider, or when the provider reports it
        // cannot load.
        if (!isAdded() || socialSource == null || !socialSource.canLoad()) return;
        if (userInfo != null) {
            // A name marks a successful result; otherwise the error message is shown, and a result
            // with neither leaves the view unchanged.
            if (userInfo.getName() != null) {
                showAvatar(userInfo.getPictureUrl());
                nameView.setText(userInfo.getName());
            } else if (userInfo.getError() != null) {
                nameView.setText(userInfo.getError().getMessage());
            }
        }
    }

    private void showAvatar(String pictureUrl) {
        if(pictureUrl != null) {
            Uri uri = Uri.parse(pictureUrl);
            RotateBitmap value = bitmapCache.get(uri);
            // Called before the cache result is applied; its result gates a new load on a cache
            // miss.
            boolean needLoad = AbstractBitmapTask.cancelPreviousLoad(uri, avatarView);
            if (value != null) {
                avatarView.setImageDrawable(value.getRotatedDrawable());
            } else if (needLoad) {
                // On a miss the avatar is loaded in the background into avatarView, with the cache
                // passed along for storing it.
                MediaBitmapTask mediaBitmapTask = new MediaBitmapTask(
                        getActivity().getApplicationContext(), bitmapCache, avatarView, uri, null, null, null);
                mediaBitmapTask.execute();
            }
        }
    }

    public void logout() {
        // Does nothing when no provider was found at view creation.
        if(socialSource != null)
            socialSource.logout();
    }
}
