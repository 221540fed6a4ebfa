/*
 * Stand-in for Facebook sign-in (the Facebook app and its login dialog are not to be had): opens the SDK's active
 * session with the token GraphServer issues and the permissions given, as a finished sign-in leaves it.
 */
package stubserver;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;

public final class FacebookSignIn {

    private FacebookSignIn() {
    }

    public static Session signIn(Context context, String... permissions) {
        return Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken(
                GraphServer.TOKEN, null, null, AccessTokenSource.WEB_VIEW, Arrays.asList(permissions)), null);
    }
}
