/*
 * Fills a UserInfo from the Graph "me" response. The name and picture URL are set only if the
 * session that made the request is still the active one. A request error that carries an exception
 * is stored in the UserInfo whether or not the user data was filled.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.internal.ImageRequest;
import com.facebook.model.GraphUser;
import com.norvenia.photolab.social.data.UserInfo;

class ProfileCallback implements Request.GraphUserCallback {
    final FbSocialProvider owner;
    final Session session;
    final UserInfo info;

    ProfileCallback(FbSocialProvider owner, Session session, UserInfo info) {
        this.owner = owner;
        this.session = session;
        this.info = info;
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        // Comparing by identity means a logout or a new session made while the request ran
        // discards this response's user data.
        if (session == Session.getActiveSession() && graphUser != null) {
            info.setName(graphUser.getName());
            try {
                // Builds the URL of a 240 by 240 profile picture from the user id; a failure
                // leaves pictureUrl unset but keeps the name.
                info.setPictureUrl(ImageRequest.getProfilePictureUrl(graphUser.getId(), 240, 240).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FacebookRequestError error = response.getError();
        if (error != null && error.getException() != null) {
            info.setError(error.getException());
            error.getException().printStackTrace();
        }
    }
}
