/*
 * Shows user messages as snackbars. Upload messages are built here and shown directly on a given
 * view, while plain messages are posted as SnackbarEvent on the default EventBus for a subscriber
 * to display. The static mUploadSnackbar keeps the last upload-progress snackbar, so that a
 * completion message can replace it. Error messages come from ExceptionInterpreter, and for login
 * or permission failures a ForceLogoutEvent is posted before the message.
 */
package com.zalvono.moments.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.zalvono.moments.R;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ApiLoginException;
import com.zalvono.moments.network.ExceptionInterpreter;
import com.zalvono.moments.upload.UploadQueueActivity;
import com.zalvono.moments.viewmodel.event.ForceLogoutEvent;
import com.zalvono.moments.viewmodel.event.SnackbarEvent;

import org.greenrobot.eventbus.EventBus;

public class SnackbarHelper {
    private static final int SNACKBAR_UPLOAD_SHOW_TIME = 3000;
    /**
     * Shared by all callers, so only the most recent progress snackbar can be dismissed by
     * showUploadCompleteItems.
     */
    private static Snackbar mUploadSnackbar;

    public static void showUploadItems(int uploadingItemCount, View contentView, Context context) {
        final String snackbarString;

        // A count of 0 or less leaves the string null, and nothing is shown.
        if (uploadingItemCount == 1) {
            snackbarString = context.getString(R.string.toast_uploading_item);

        } else if (uploadingItemCount > 1) {
            snackbarString = String.format(context.getString(R.string.toast_uploading_items), uploadingItemCount);

        } else {
            snackbarString = null;
        }

        if (!TextUtils.isEmpty(snackbarString)) {
            // SNACKBAR_UPLOAD_SHOW_TIME is passed as a custom duration in milliseconds, and the
            // action button opens UploadQueueActivity from the given context.
            mUploadSnackbar = Snackbar.make(contentView, snackbarString, SNACKBAR_UPLOAD_SHOW_TIME)
                    .setAction(R.string.str_view_status, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, UploadQueueActivity.class);
                            context.startActivity(intent);
                        }
                    });

            mUploadSnackbar.show();
        }
    }

    public static void showUploadCompleteItems(int uploadCompleteCount, View contentView, Context context) {
        final String snackbarString;

        if (uploadCompleteCount >= 1) {
            // The "{0}" placeholder in the resource string is replaced with the count, so 3 gives
            // the message with "3" in its place.
            snackbarString = context.getString(R.string.str_toast_msg_uploaded_items).replace("{0}", String.valueOf(uploadCompleteCount));
        } else {
            snackbarString = null;
        }

        if (!TextUtils.isEmpty(snackbarString)) {
            // A progress snackbar that is still showing or queued is dismissed, so the completion
            // message does not wait behind it.
            if (mUploadSnackbar != null &&
                    mUploadSnackbar.isShownOrQueued()) {
                mUploadSnackbar.dismiss();
            }
            Snackbar.make(contentView, snackbarString, SNACKBAR_UPLOAD_SHOW_TIME).show();
        }
    }

    public static void showSticky(String message) {
        // A sticky event stays held by EventBus and is delivered to subscribers that register
        // later, until removeSticky clears it.
        EventBus.getDefault().postSticky(new SnackbarEvent(message));
    }

    public static void removeSticky() {
        EventBus.getDefault().removeStickyEvent(SnackbarEvent.class);
    }

    public static void show(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Null or empty messages are dropped instead of being posted.
            EventBus.getDefault().post(new SnackbarEvent(message));
        }
    }

    public static void show(Context context, int stringRes) {
        show(context.getResources().getString(stringRes));
    }

    public static void show(String message, View container) {
        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_SHORT);
        // This overload shows the snackbar on the given container instead of posting an event, and
        // cuts long text at two lines with an ending ellipsis.
        setMaxLines(snackbar, 2);
        snackbar.show();
    }

    private static void setMaxLines(Snackbar snackbar, int maxLines) {
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        text.setMaxLines(maxLines);
        text.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void showError(Context context, Throwable exception) {
        // The logout event is posted first, and the interpreted error message is still shown
        // afterwards.
        if (determineForceLogoutError(exception)) {
            EventBus.getDefault().post(new ForceLogoutEvent());
        }

        show(ExceptionInterpreter.interpretException(context, exception));
    }

    public static void showError(Context context, Throwable exception, View container) {
        if (determineForceLogoutError(exception)) {
            EventBus.getDefault().post(new ForceLogoutEvent());
        }

        show(ExceptionInterpreter.interpretException(context, exception), container);
    }

    private static boolean determineForceLogoutError(Throwable exception) {
        boolean shouldForceLogout = false;
        // ApiLoginException is tested first, so for it only error code 400 forces logout; other
        // ApiException instances use isNoPermissionError, and any other throwable returns false.
        if (exception instanceof ApiLoginException) {
            shouldForceLogout = ((ApiLoginException) exception).getErrorCode() == 400;
        } else if (exception instanceof ApiException) {
            shouldForceLogout = ((ApiException) exception).isNoPermissionError();
        }

        return shouldForceLogout;
    }

    public static void showStopSharingItems(Context context, int stopSharingItemCount) {
        String msg = context.getString(R.string.str_stopped_sharing_items_toast).replace("{0}", String.valueOf(stopSharingItemCount));
        show(msg);
    }
}
