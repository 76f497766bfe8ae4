package com.zalvono.moments.view;

import com.zalvono.moments.R;
import com.zalvono.moments.util.LaunchUtils;
import com.zalvono.sylib.ui3.app.AbsSplashActivity;

/**
 * The launcher: shows the splash, then opens the login screen.
 */
public class SplashActivity extends AbsSplashActivity {

    @Override
    public boolean checkLoginForHttps(String scheme) {
        // Any letter case of "https" matches; a null scheme yields false, since the literal is the
        // receiver.
        return "https".equalsIgnoreCase(scheme);
    }

    @Override
    public int getBackgroundLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public String getEmptyGuardActivityName() {
        return LaunchUtils.ACTION_LOGIN;
    }
}
