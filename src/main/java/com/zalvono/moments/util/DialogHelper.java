/*
 * Builds and shows the app's alert and input dialogs from string resources. Most methods pass
 * their texts and the caller's request code to a SimpleAlertDialog factory and show the result on
 * the activity's fragment manager through showIfNotShowing. Two methods build an AlertDialog
 * directly instead. One shows a message interpreted from an exception. The other runs
 * caller-supplied work only after the positive button is pressed.
 */
package com.zalvono.moments.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.zalvono.moments.R;
import com.zalvono.moments.network.ExceptionInterpreter;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;

import java.util.concurrent.Callable;

public class DialogHelper {

    public static void showAlbumNameDialog(final Activity activity, String title, String message, String defaultInput, int requestCode) {
        // Title, message and default input come from the caller, while both button labels come
        // from the activity's resources.
        SimpleAlertDialog.createInputDialog(requestCode, title, message, defaultInput, 50, activity.getString(R.string.ok), activity.getString(R.string.cancel))
                .showIfNotShowing(activity.getFragmentManager());
    }

    public static void showErrorDialog(final Context context, @StringRes final int titleStr,
                                       final Exception e,
                                       DialogInterface.OnClickListener positiveOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleStr);
        // The message is whatever ExceptionInterpreter makes of the exception for this context,
        // not the raw exception text.
        builder.setMessage(ExceptionInterpreter.interpretException(context, e));
        // With a null listener the ok button just dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, positiveOnClickListener);
        builder.create().show();
    }

    @Deprecated
    @SuppressWarnings("SameParameterValue")
    public static void showConfirmDialogAndExecute(Context context, String title, String message,
                                                   @StringRes int positiveTitle, @StringRes int negativeTitle,
                                                   @NonNull Callable<? extends CompletableSource> callable,
                                                   @NonNull Action onSuccess,
                                                   @NonNull io.reactivex.functions.Consumer<? super Throwable> onError) {
        // Completable.defer delays calling the callable until the positive button is clicked. The
        // work subscribes on the io scheduler, and onSuccess or onError run on the ui scheduler.
        // The negative button has no listener, so it only dismisses.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveTitle, (dialog, whichButton) -> Completable.defer(callable)
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(onSuccess, onError))
                .setNegativeButton(negativeTitle, null)
                .create().show();
    }

    public static void showDiffOutOfSyncDialog(Activity activity, int requestCode) {
        // Argument order used by this and the following dialogs: request code, a constant 0,
        // title, message, positive label, negative label or null, and a final flag. Here no
        // negative label is passed.
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.str_alert),
                activity.getString(R.string.session_expired_login_again),
                activity.getString(R.string.str_ok),
                null,
                false
        ).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showNoPermissionDialog(Activity activity, int requestCode) {
        // The permission error text gets the app name inserted through String.format.
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.str_alert),
                String.format(activity.getString(R.string.str_error_no_storage_permission), activity.getString(R.string.app_name)),
                activity.getString(R.string.str_ok),
                null,
                false
        ).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showEnableStoragePermissionInSettingsDialog(Activity activity, int requestCode) {
        // Both the {0} and {1} placeholders are replaced with the app name by plain text
        // substitution, not by a format call.
        String message = activity.getString(R.string.str_error_turnon_location_service)
                .replace("{0}", activity.getString(R.string.app_name))
                .replace("{1}", activity.getString(R.string.app_name));
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.permission_denied),
                message,
                activity.getString(R.string.ok),
                null,
                false
        ).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showEditLiveWarningDialog(Activity activity, int requestCode) {
        // Unlike the alerts above, this passes both a proceed label and a cancel label.
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.edit_live_warning_title),
                activity.getString(R.string.edit_live_warning),
                activity.getString(R.string.str_proceed),
                activity.getString(R.string.str_cancel),
                false
        ).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showEditLiveRemindDialog(Activity activity, int requestCode) {
        // Passes a single got-it label and no negative label.
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.edit_live_reminding_title),
                activity.getString(R.string.edit_live_reminding),
                activity.getString(R.string.str_got_it),
                null,
                false
        ).showIfNotShowing(activity.getFragmentManager());
    }

    public static void showGrantPermissionDialog(Activity activity, int requestCode, boolean isLocal) {
        // The isLocal flag selects the local or SD-card permission text. This is the only dialog
        // here that passes true as the last argument.
        SimpleAlertDialog.createPositiveNegativeDialog(
                requestCode,
                0,
                activity.getString(R.string.str_start_free_up_space),
                activity.getString(isLocal ? R.string.str_grant_permission_local : R.string.str_grant_permission_sdcard),
                activity.getString(R.string.str_got_it),
                activity.getString(R.string.str_cancel),
                true
        ).showIfNotShowing(activity.getFragmentManager());
    }
}
