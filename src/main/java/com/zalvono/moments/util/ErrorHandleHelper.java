/*
 * Routes errors from API calls to a reaction. Login problems become LoginExceptionEvent posts on
 * the default EventBus, and other failures show a snackbar. The two wrappers only fix whether a
 * permission error may ask for a new login.
 */
package com.zalvono.moments.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvono.moments.App;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ApiLoginException;
import com.zalvono.moments.viewmodel.event.LoginExceptionEvent;

import org.greenrobot.eventbus.EventBus;

public class ErrorHandleHelper {
    public static void handleErrorWithRelogin(Throwable throwable) {
        handleError(throwable, true);
    }

    public static void handleErrorWithoutRelogin(Throwable throwable) {
        handleError(throwable, false);
    }

    public static void handleError(Throwable throwable, boolean enableRelogin) {
        if (throwable instanceof ApiLoginException) {
            ApiLoginException loginException = (ApiLoginException) throwable;
            // The OTP check comes first, so an exception needing OTP posts its event even when
            // relogin is disabled.
            if (loginException.needOtp()) {
                EventBus.getDefault().post(LoginExceptionEvent.needOtp(loginException));
            } else if (loginException.isNoPermissionError()) {
                // With relogin disabled, a permission error is dropped with no event and no
                // snackbar.
                if (enableRelogin) {
                    EventBus.getDefault().post(LoginExceptionEvent.needRelogin());
                }
            } else {
                SnackbarHelper.showError(App.getContext(), throwable);
            }
        } else if (throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            if (exception.isNoPermissionError()) {
                if (enableRelogin) {
                    EventBus.getDefault().post(LoginExceptionEvent.needRelogin());
                }
            } else if (exception.getErrorCode() == 801) {
                // disable the team library browse permission in shared preference
                SharedPreferences sp = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
                sp.edit()
                        .putBoolean("has_browse_team_library_permission", false)
                        .apply();
            }
        } else {
            SnackbarHelper.showError(App.getContext(), throwable);
        }
    }
}
