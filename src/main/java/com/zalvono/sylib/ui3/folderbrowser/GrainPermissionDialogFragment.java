package com.zalvono.sylib.ui3.folderbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zalvono.sylib.ui3.R;

/**
 * Asks the user to grant write access to the SD card; the listener is told when they agree, and
 * is expected to start the grant request.
 */
public class GrainPermissionDialogFragment extends DialogFragment {
    public interface GrainPermissionListener {
        void onGrainPermission();
    }

    /**
     * Not saved with the fragment: after re-creation, OK does nothing until a listener is set
     * again.
     */
    private GrainPermissionListener mListener;

    public static GrainPermissionDialogFragment newInstance() {
        return new GrainPermissionDialogFragment();
    }

    public void setGrainPermissionListener(GrainPermissionListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel only dismisses the dialog; the listener hears nothing when the user refuses.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.str_grant_permission_sdcard)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    // Without a listener, OK just closes the dialog.
                    if (mListener != null) {
                        mListener.onGrainPermission();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create();
    }
}
