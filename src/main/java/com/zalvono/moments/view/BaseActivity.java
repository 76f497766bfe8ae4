package com.zalvono.moments.view;

import android.os.Bundle;
import android.view.View;

import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.LaunchUtils;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.viewmodel.event.ForceLogoutEvent;
import com.zalvono.moments.viewmodel.event.LoginExceptionEvent;
import com.zalvono.moments.viewmodel.event.SnackbarEvent;
import com.zalvono.sylib.passcode.ToolbarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. While in front it shows posted snackbar messages and sends the user
 * back to the login screen when the session is lost. Its event handler is registered on its own,
 * so subclasses can register and unregister themselves on the bus whenever they like. The toolbar
 * members come from the library's ToolbarActivity.
 */
public class BaseActivity extends ToolbarActivity implements SimpleAlertDialog.Listener {

    private final AppEventHandler mAppEventHandler = new AppEventHandler();

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHelper.register(mAppEventHandler);
    }

    @Override
    protected void onPause() {
        EventBusHelper.unregister(mAppEventHandler);
        super.onPause();
    }

    /**
     * Results of SimpleAlertDialogs shown by this activity; nothing is done here.
     */
    @Override
    public void onDialogResult(int id, int result, Bundle params) {
    }

    /**
     * The view snackbars are shown on.
     */
    public View getSnackbarParent() {
        return findViewById(android.R.id.content);
    }

    public class AppEventHandler {
        /**
         * Sticky, so a message posted while switching screens is shown by the next one in front;
         * it is then removed so it shows only once.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onSnackbarEvent(SnackbarEvent event) {
            EventBus.getDefault().removeStickyEvent(event);
            final View parent = getSnackbarParent();
            if (parent != null && event.getMessage() != null) {
                SnackbarHelper.show(event.getMessage(), parent);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onForceLogoutEvent(ForceLogoutEvent event) {
            LaunchUtils.launchLogin(BaseActivity.this);
        }

        /**
         * Both a lost session and a required OTP code send the user to the login screen, which
         * asks for the code itself.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLoginExceptionEvent(LoginExceptionEvent event) {
            LaunchUtils.launchLogin(BaseActivity.this);
        }
    }
}
