/*
 * Implements SocialDelegate on the Facebook SDK session. It forwards activity lifecycle calls to a
 * UiLifecycleHelper and supplies the login button. Albums, photos and the profile are loaded by
 * building a Request, attaching a callback that fills a fresh PagedResult or UserInfo, and running
 * the request in a one-request batch through executeBatchAndWait. The caller's thread blocks until
 * the callback has filled the object, which is then returned. Paging requests come back from the
 * callbacks wrapped in ValueHolder and return here through loadAlbums and loadNextPhotos.
 */
package com.norvenia.photolab.social.fb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.norvenia.photolab.social.SocialDelegate;
import com.norvenia.photolab.social.SocialListener;
import com.norvenia.photolab.social.SocialMainActivity;
import com.norvenia.photolab.social.SocialType;
import com.norvenia.photolab.social.data.Album;
import com.norvenia.photolab.social.data.Photo;
import com.norvenia.photolab.social.data.PagedResult;
import com.norvenia.photolab.social.data.UserInfo;
import com.norvenia.photolab.social.data.ValueHolder;
import com.norvenia.qtphotolabpro.R;

import java.util.Arrays;
import java.util.List;

public class FbSocialProvider implements SocialDelegate {
    /**
     * Requested at login by createView and required in full by canLoad.
     */
    private final static String[] readPermissions = {
            "user_photos"
    };
    /**
     * Static, so it outlives this instance. Once logout sets it, every later login button made in
     * the process suppresses single sign-on.
     */
    private static boolean forceWebLogin = false;
    private UiLifecycleHelper lifecycleHelper;
    private Session.StatusCallback sessionCallback = new SessionStateCallback(this);
    FragmentActivity activity;
    SocialListener listener;
    /**
     * The token seen at the last onResume. SessionStateCallback ignores an OPENED state that
     * carries this same token.
     */
    String accessToken = null;

    @Override
    public void init(FragmentActivity activity, SocialListener listener, Bundle savedInstanceState) {
        this.activity = activity;
        this.listener = listener;
        // init must run before the other lifecycle methods, because they all use lifecycleHelper.
        lifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Captured before lifecycleHelper.onResume, so a callback fired during resume for the
        // unchanged session is ignored.
        accessToken = Session.getActiveSession().getAccessToken();
        lifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        lifecycleHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        lifecycleHelper.onDestroy();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        lifecycleHelper.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        LoginButton loginButton = (LoginButton) inflater.inflate(R.layout.social_fb_login, null, false);
        // After a logout in this process, login uses the web dialog instead of single sign-on.
        if(forceWebLogin) {
            loginButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
        loginButton.setReadPermissions(Arrays.asList(readPermissions));
        return loginButton;
    }

    @Override
    public boolean canLoad() {
        boolean can = false;
        Session session = Session.getActiveSession();
        if(session != null && session.isOpened()) {
            can = true;
            List<String> granted = session.getPermissions();
            for (String per : readPermissions) {
                if(!granted.contains(per)) {
                    can = false;
                    logout();
                    break;
                }
            }
        }
        return can;
    }

    @Override
    public boolean isLoggedOut() {
        Session session = Session.getActiveSession();
        return session != null && session.isClosed();
    }

    @Override
    public PagedResult<Album> loadAllAlbums() {
        Bundle args = new Bundle();
        // These are exactly the fields FbAlbum reads.
        args.putString("fields", "id,name,description,cover_photo,count");
        return fetchAlbums(new Request(Session.getActiveSession(), "me/albums", args, null, null));
    }

    @Override
    public PagedResult<Album> loadAlbums(ValueHolder albumsReq) {
        // The holder must wrap the Request that AlbumsCallback stored for the next page; any other
        // value fails the cast.
        return fetchAlbums((Request) albumsReq.getValue());
    }

    @Override
    public PagedResult<Photo> loadPhotos(Album album) {
        // For example, album id 123 gives the path "123/photos".
        String albumPath = String.format("%s/photos", album.getId());
        Bundle args = new Bundle();
        args.putString("fields", "id,name,picture,source,height,width,images");
        return fetchPhotos(new Request(Session.getActiveSession(), albumPath, args, null, null));
    }

    @Override
    public PagedResult<Photo> loadNextPhotos(ValueHolder morePhotosReq) {
        return fetchPhotos((Request) morePhotosReq.getValue());
    }

    /**
     * The callback fills res during executeBatchAndWait, so res is complete when returned. On an
     * error its items and next stay null.
     */
    private PagedResult<Album> fetchAlbums(Request albumsReq) {
        PagedResult<Album> res = new PagedResult<Album>();

        albumsReq.setCallback(new AlbumsCallback(this, res));
        Request.executeBatchAndWait(newBatch(albumsReq));
        return res;
    }

    /**
     * Called by AlbumsCallback for each kept album while the album page is being parsed, so each
     * call adds a blocking request to that load. With a cover photo id it requests that photo
     * through CoverPhotoCallback. Otherwise it requests the album's first photo through
     * FirstPhotoCallback.
     */
    void fetchCover(final Album album) {
        Request req;
        String photoId = album.getCoverPhotoId();
        // FbAlbum stores "" when cover_photo is absent, so the length check catches that case as
        // well as null.
        if (photoId != null && photoId.length() != 0) {
            Request.Callback callback = new CoverPhotoCallback(this, album);
            req = new Request(Session.getActiveSession(), photoId, null, null, callback);
        } else {
            Bundle args = new Bundle();
            args.putString("fields", "id,name,picture,source,height,width,images");
            // One photo is enough to supply a cover thumbnail.
            args.putInt("limit", 1);
            String aId = String.format("%s/photos", album.getId());
            Request.Callback callback = new FirstPhotoCallback(this, album);
            req = new Request(Session.getActiveSession(), aId, args, null, callback);
        }
        Request.executeBatchAndWait(newBatch(req));
    }

    public PagedResult<Photo> fetchPhotos(Request photosReq) {
        PagedResult<Photo> res = new PagedResult<Photo>();
        // PhotosCallback fills res before executeBatchAndWait returns. On an error items stays
        // null.
        photosReq.setCallback(new PhotosCallback(this, res));
        Request.executeBatchAndWait(newBatch(photosReq));
        return res;
    }

    @Override
    public int getNameResId() {
        return SocialType.FACEBOOK.getNameResId();
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        Session session = Session.getActiveSession();
        // ProfileCallback compares this session with the active one when the response arrives, so
        // a logout during the request leaves the name and picture unset.
        Request req = Request.newMeRequest(session, new ProfileCallback(this, session, userInfo));
        Request.executeBatchAndWait(newBatch(req));
        return userInfo;
    }

    @Override
    public void logout() {
        // Set before closing, so the next login button created skips single sign-on.
        forceWebLogin = true;
        Session session = Session.getActiveSession();
        if(session != null) {
            session.closeAndClearTokenInformation();
        }
        // Sent even when there was no session to close.
        SocialMainActivity.sendStateChanged(activity);
    }

    private static RequestBatch newBatch(Request req) {
        RequestBatch batch = new RequestBatch(req);
        // The timeout is in milliseconds: 30 * 1000 = 30 seconds per batch.
        batch.setTimeout(30 * 1000);
        return batch;
    }
}
