/*
 * Forwards Facebook session state changes to the provider's listener. Nothing is forwarded when no
 * listener is set, or when the state is OPENED with the token recorded at the provider's last
 * onResume.
 */
package com.norvenia.photolab.social.fb;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStateCallback implements Session.StatusCallback {
    final FbSocialProvider owner;

    SessionStateCallback(FbSocialProvider owner) {
        this.owner = owner;
    }

    @Override
    public void call(Session session, SessionState state, Exception e) {
        if ((state == SessionState.OPENED
                && session.getAccessToken().equals(owner.accessToken))
                || owner.listener == null) {
            return;
        }
        owner.listener.onStateChanged(e);
    }
}
