/*
 * Clears the current activity's task stack and opens the login screen in a new task, optionally
 * carrying address, account, password and HTTPS flag as intent extras. LoginData reads the same
 * four keys back from an intent, so both sides must use these constants.
 */
package com.zalvono.moments.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.zalvono.moments.view.LoginActivity;

public class LaunchUtils {

    public static final String ACTION_LOGIN = "com.zalvono.intent.action.LOGIN";

    public static final String ARG_ADDRESS = "address";
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_IS_HTTPS = "isHttps";

    public static void launchLogin(Activity activity) {
        launchLogin(activity, null);
    }

    public static void launchLogin(Activity activity, LoginData loginData) {
        // Finishes this activity and the ones below it with the same affinity before the login
        // screen starts, so back cannot return to them.
        ActivityCompat.finishAffinity(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without login data no extras are added, and a LoginData built from that intent holds
        // null strings and false.
        if (loginData != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_ADDRESS, loginData.address);
            bundle.putString(ARG_ACCOUNT, loginData.account);
            bundle.putString(ARG_PASSWORD, loginData.password);
            bundle.putBoolean(ARG_IS_HTTPS, loginData.isHttps);
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static class LoginData {

        final String address;
        final String account;
        final String password;
        final boolean isHttps;

        public LoginData(Intent intent) {
            address = intent.getStringExtra(ARG_ADDRESS);
            account = intent.getStringExtra(ARG_ACCOUNT);
            password = intent.getStringExtra(ARG_PASSWORD);
            // A missing flag reads as false, i.e. plain HTTP.
            isHttps = intent.getBooleanExtra(ARG_IS_HTTPS, false);
        }
    }

}
