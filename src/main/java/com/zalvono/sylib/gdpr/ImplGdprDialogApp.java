/*
 * An android.app DialogFragment hosting the shared agreement view. It resolves its callbacks on
 * attach, is retained across configuration changes, and closes itself on resume if agreement is
 * already recorded. It accepts only an android.app FragmentManager, which must be set before show.
 */
package com.zalvono.sylib.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ImplGdprDialogApp extends android.app.DialogFragment implements IDialog {
    private static final String TAG = ImplGdprDialogApp.class.getSimpleName();

    private GDPRHelper.Callbacks mCallbacks;
    private FragmentManager mFragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Due to onAttach(Context) was introduced in Marshmallow (23), onAttach(Activity) is
        // deprecated but is must be used lower than Marshmallow (23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;

        onAttachInternal(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachInternal(context);
    }

    private void onAttachInternal(Context context) {
        // A parent fragment implementing Callbacks wins over the host context; if neither
        // implements it, attaching throws. Retaining the instance keeps mFragmentManager and
        // mCallbacks across configuration changes.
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
        // Not cancelable, so the back key and outside touches never dismiss it; only the agree
        // button or onResume does.
        setCancelable(false);
        return GDPRHelper.generateContentView(this, inflater, container, mCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Covers the flag being set while this dialog was not resumed: reports with fromDialog
        // true, then closes.
        if (GDPRHelper.isGDPRAgreed(activity)) {
            mCallbacks.onGDPRAgreed(true, getBundle());
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is torn down on a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setFragmentManager(androidx.fragment.app.FragmentManager fragmentManger) {
        // Rejects androidx managers, matching this class's android.app fragment type.
        throw new IllegalArgumentException("android.app of FragmentManager is required");
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public Bundle getBundle() {
        // Relies on the arguments set by the builder; without them this throws
        // NullPointerException.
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
            // show throws IllegalStateException once the host has saved its state; the error is
            // logged and no dialog is added.
            show(mFragmentManager, GDPRHelper.TAG);
        } catch (IllegalStateException ise) { // not allow show dialog during invoke onSaveInstanceState()
            Log.e(TAG, "show AlertSupportFragment fail");
        }
    }
}
