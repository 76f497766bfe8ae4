/*
 * Shows a progress dialog as a retained DialogFragment that is addressed by an integer id.
 * createProgressDialog stores the id, message and cancelable flag in the arguments, and
 * onCreateDialog builds the dialog from them. showIfNotShowing and dismissIfShowing turn the id
 * into the same fragment tag, so a dialog is added only when none with that tag exists and is
 * removed only when one does.
 */
package com.zalvono.moments.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportProgressDialog extends DialogFragment {
    public static final String KEY_ID = "id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CANCELABLE = "cancelable";

    /**
     * Retained so the fragment and its dialog survive configuration changes instead of being
     * rebuilt.
     */
    public SupportProgressDialog() {
        setRetainInstance(true);
    }

    public static SupportProgressDialog createProgressDialog(int id, String message) {
        return createProgressDialog(id, message, true);
    }

    /**
     * Arguments must be set this way, because onCreateDialog, showIfNotShowing and
     * dismissIfShowing all read them without a null check.
     */
    public static SupportProgressDialog createProgressDialog(int id, String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        SupportProgressDialog dialog = new SupportProgressDialog();
        dialog.setArguments(args);
        dialog.setRetainInstance(true);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The same flag controls both outside-touch cancel and back-press cancel.
        boolean cancelable = args.getBoolean(KEY_CANCELABLE);
        ProgressDialog dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Dialog);
        dialog.setMessage(args.getString(KEY_MESSAGE));
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Keeps a retained dialog from being dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public void showIfNotShowing(FragmentManager fragmentManager) {
        // The tag lookup covers any fragment with the same id, not just this instance, so two
        // instances sharing an id count as one dialog.
        int id = getArguments().getInt(KEY_ID);
        String tag = createTag(id);

        Fragment f = fragmentManager.findFragmentByTag(tag);

        if (f == null) {
            show(fragmentManager, tag);
            // Running the transaction at once makes the fragment findable by tag right away, so an
            // immediate second call does not add a duplicate.
            fragmentManager.executePendingTransactions();
        }
    }

    public void dismissIfShowing(FragmentManager fragmentManager) {
        int id = getArguments().getInt(KEY_ID);
        String tag = createTag(id);

        Fragment f = fragmentManager.findFragmentByTag(tag);

        if (f != null) {
            // Removes whatever fragment holds the tag, which may be a different instance created
            // with the same id.
            fragmentManager.beginTransaction().remove(f).commit();
        }
    }

    /**
     * For example, id 7 gives the tag "simple_dialog_7".
     */
    private static String createTag(int id) {
        return "simple_dialog_" + id;
    }
}
