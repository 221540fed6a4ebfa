/*
 * Shows the login screen for the activity's current provider. The provider may supply its own
 * login view, which is placed in the login row, and the styled button forwards its clicks to that
 * view. An auto-login flag set beforehand makes the next view creation press the button at once.
 * Without a provider the bare layout is returned and the toolbar is left unchanged.
 */
package com.norvenia.photolab.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenia.photolab.chooser.BaseFragment;
import com.norvenia.photolab.utils.FontUtils;
import com.norvenia.qtphotolabpro.R;

public class SocialLoginFragment extends BaseFragment {

    /**
     * One-shot: cleared as soon as it is used, so a later view recreation does not log in again.
     */
    private boolean autoLogin = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_login, container, false);

        final SocialMainActivity activity = (SocialMainActivity) getActivity();
        SocialDelegate delegate = activity.getProvider();
        if(delegate != null) {
            View loginButton = delegate.createView(inflater);
            // A provider may return no login view; the button is still wired, but its clicks then
            // do nothing.
            if (loginButton != null) {
                LinearLayout llLogin = (LinearLayout) view.findViewById(R.id.llLogin);
                llLogin.addView(loginButton);
            }

            TextView tvSocialName = (TextView) view.findViewById(R.id.tvSocialName);
            // Both texts embed the provider's display name taken from its string resource.
            tvSocialName.setText(activity.getString(R.string.social_please_login, activity.getString(delegate.getNameResId())));
            tvSocialName.setTypeface(FontUtils.getRegularTypeface(activity));

            final Button btnLoginTo = (Button) view.findViewById(android.R.id.button1);
            btnLoginTo.setText(activity.getString(R.string.social_login_to, activity.getString(delegate.getNameResId())));
            btnLoginTo.setTypeface(FontUtils.getBoldTypeface(activity));
            btnLoginTo.setOnClickListener(new LoginClickListener(this, loginButton));

            // setAutoLogin must be called before the view is created for this to take effect.
            if(autoLogin) {
                autoLogin = false;
                btnLoginTo.performClick();
            }

            activity.setTitle(R.string.social_login);
            activity.setBackButtonVisible(true);
            activity.refreshToolbar();
        }
        return view;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, including a still unused autoLogin flag, survives configuration changes.
        setRetainInstance(true);
    }
}
