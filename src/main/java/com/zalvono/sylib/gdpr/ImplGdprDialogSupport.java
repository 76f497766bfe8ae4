/*
 * The androidx counterpart of the app dialog, driven by the same helper view and arguments layout.
 * Callbacks are resolved on attach, the instance is retained, and on resume it closes itself if
 * agreement is already stored. Only an androidx FragmentManager is accepted, and it must be set
 * before show.
 */
package com.zalvono.sylib.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

public class ImplGdprDialogSupport extends androidx.fragment.app.DialogFragment implements IDialog {
    private static final String TAG = ImplGdprDialogSupport.class.getSimpleName();

    private GDPRHelper.Callbacks mCallbacks;
    private FragmentManager mFragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads run the same lookup; running it twice only reassigns the same
        // fields.
        onAttachInternal(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachInternal(context);
    }

    private void onAttachInternal(Context context) {
        // A Callbacks parent fragment takes precedence over the host; with neither, attaching
        // throws. Retaining keeps the manager and callbacks across configuration changes.
        if (getParentFragment() instanceof GDPRHelper.Callbacks) {
            mCallbacks = (GDPRHelper.Callbacks) getParentFragment();
        } else if (context instanceof GDPRHelper.Callbacks) {
            mCallbacks = (GDPRHelper.Callbacks) context;
        }
        if (mCallbacks == null) {
            throw new ClassCastException(
                    context.toString() + " must implement " + TAG + ".Callbacks");
        }
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GDPRTheme_DialogWhenLarge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back key and outside touches cannot dismiss; only the agree button or onResume closes
        // it.
        setCancelable(false);
        return GDPRHelper.generateContentView(this, inflater, container, mCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // If the flag was set while this dialog was not resumed, it reports fromDialog true and
        // closes.
        if (GDPRHelper.isGDPRAgreed(activity)) {
            mCallbacks.onGDPRAgreed(true, getBundle());
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Prevents a retained dialog from being dismissed when its view is destroyed on a
        // configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManger) {
        mFragmentManager = fragmentManger;
    }

    @Override
    public void setFragmentManager(android.app.FragmentManager fragmentManager) {
        throw new IllegalArgumentException("Support.v4 of FragmentManager is required");
    }

    @Override
    public Bundle getBundle() {
        // Arguments come from the builder; getBundle returns null when the caller passed no
        // bundle.
        return getArguments().getBundle(GDPRHelper.ARG_BUNDLE);
    }

    @Override
    public void updateBundle(Bundle bundle) {
        getArguments().putBundle(GDPRHelper.ARG_BUNDLE, bundle);
    }

    @Override
    public void show() {
        if (mFragmentManager == null)
            throw new RuntimeException("FragmentManager is null, call setFragmentManager() first");
        try {
            // After the host has saved state, show throws IllegalStateException; it is logged and
            // nothing is shown.
            show(mFragmentManager, GDPRHelper.TAG);
        } catch (IllegalStateException ise) { // not allow show dialog during invoke onSaveInstanceState()
            Log.e(TAG, "show AlertSupportFragment fail");
        }
    }
}
