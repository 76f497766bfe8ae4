/*
 * Builds and shows a confirmation dialog as a platform DialogFragment, and routes its button,
 * dismiss and cancel events to optional callbacks tagged with a request code. Callers chain
 * Builder setters, must pick exactly one FragmentManager, call build() to get an IAlertFragment,
 * then call show() on it. Title, message, button texts, cancel flag and request code travel in the
 * fragment's arguments Bundle; the data map and callbacks are handed over as plain fields. When
 * AlertFragment creates its dialog it first asks a DialogProvider found on the parent fragment or
 * activity, and otherwise builds a default AlertDialog through buildAlertDialog.
 */
package com.zalvono.sylib.sycertificatemanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class AlertDialogHelper {

    private static final String TAG = "AlertDialogHelper";
    /**
     * Argument keys shared by build(), which writes the Bundle, and by onCreateDialog and
     * buildAlertDialog, which read it back.
     */
    private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    private static final String ARG_IS_CANCELLABLE = "ARG_IS_CANCELLABLE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT";
    private static final String ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT";
    private static final String ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT";

    /**
     * Values passed as the type argument of ClickCallbacks.onDialogButtonClicked; they are
     * package-private, so callers in this package can switch on them.
     */
    static final int TYPE_POSITIVE = 0;
    static final int TYPE_NEGATIVE = 1;
    static final int TYPE_NEUTRAL = 2;

    /**
     * Default request code. onCreateDialog discards the callbacks when the code equals this value,
     * so a Builder created without a request code reports no events at all.
     */
    private static final int REQUEST_CODE_NONE = -1;

    /**
     * View of AlertFragment that build() returns: the caller can set the manager and the data and
     * can call show().
     */
    public interface IAlertFragment {
        void setFragmentManager(FragmentManager fm);
        void setFragmentManager(androidx.fragment.app.FragmentManager fm);
        void setData(HashMap<String, Object> data);
        void show();
    }

    /**
     * Implemented by a parent fragment or an activity to supply its own dialog for a request code;
     * returning null makes the fragment fall back to the default dialog.
     */
    public interface DialogProvider {
        AlertDialog getDialog(int requestCode, HashMap<String, Object> data);
    }

    /**
     * Marker type for setCallBack. The fragment tests each sub-interface with instanceof, so a
     * callback receives only the event kinds it implements.
     */
    public interface Callbacks {
    }

    public interface ClickCallbacks extends Callbacks {
        void onDialogButtonClicked(int requestCode, int type, HashMap<String, Object> data);
    }

    public interface DismissCallbacks extends Callbacks {
        void onDialogDismiss(int requestCode, HashMap<String, Object> data);
    }

    public interface CancelCallbacks extends Callbacks {
        void onDialogCanceled(int requestCode, HashMap<String, Object> data);
    }

    public interface FullCallbacks extends ClickCallbacks, DismissCallbacks, CancelCallbacks {
    }

    /**
     * Collects the dialog settings; only the context and request code are fixed at construction.
     */
    public static class Builder {
        private int mRequestCode = REQUEST_CODE_NONE;
        private boolean mCancellable = true;
        private String mTitle;
        private CharSequence mMessage;
        private String mPositiveButton;
        private String mNegativeButton;
        private String mNeutralButton;

        /**
         * Not placed in the Bundle, so its values need not be Parcelable; the same map instance
         * reaches every callback.
         */
        private HashMap<String, Object> mData;
        private androidx.fragment.app.FragmentManager mSupportFragmentManager;
        private FragmentManager mAppFragmentManager;
        private Callbacks mCallbacks;
        private Context mContext;

        public Builder(@NonNull Context context) {
            this(context, REQUEST_CODE_NONE);
        }

        public Builder(@NonNull Context context, int requestCode) {
            mContext = context;
            mRequestCode = requestCode;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Resource overloads resolve the string at once through the Builder's context, so later
         * calls store plain text.
         */
        public Builder setTitle(int resId) {
            mTitle = mContext.getString(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String btnString) {
            mPositiveButton = btnString;
            return this;
        }

        public Builder setPositiveButton(int resId) {
            mPositiveButton = mContext.getString(resId);
            return this;
        }

        public Builder setNegativeButton(String btnString) {
            mNegativeButton = btnString;
            return this;
        }

        public Builder setNegativeButton(int resId) {
            mNegativeButton = mContext.getString(resId);
            return this;
        }

        public Builder setNeutralButton(String btnString) {
            mNeutralButton = btnString;
            return this;
        }

        public Builder setNeutralButton(int resId) {
            mNeutralButton = mContext.getString(resId);
            return this;
        }

        public Builder setCancelable(boolean cancellable) {
            mCancellable = cancellable;
            return this;
        }

        public Builder setData(HashMap<String, Object> data) {
            mData = data;
            return this;
        }

        public Builder setCallBack(Callbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        /**
         * The two overloads clear each other's field, so the last call decides which kind of
         * manager is used.
         */
        public Builder setFragmentManger(androidx.fragment.app.FragmentManager fm) {
            mSupportFragmentManager = fm;
            mAppFragmentManager = null;
            return this;
        }

        public Builder setFragmentManger(FragmentManager fm) {
            mAppFragmentManager = fm;
            mSupportFragmentManager = null;
            return this;
        }

        public IAlertFragment build() {

            // build() insists on exactly one manager: none set, or both set, throws before any
            // fragment is created.
            if (mSupportFragmentManager == null && mAppFragmentManager == null) {
                throw new RuntimeException("need to set FragmentManager before build");
            }
            if (mSupportFragmentManager != null && mAppFragmentManager != null) {
                throw new RuntimeException("FragmentManager is ambiguous");
            }

            // Null texts are stored as null, which later means the matching button is not added.
            Bundle args = new Bundle();

            args.putInt(ARG_REQUEST_CODE, mRequestCode);
            args.putBoolean(ARG_IS_CANCELLABLE, mCancellable);

            args.putString(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_MESSAGE, mMessage);
            args.putString(ARG_POSITIVE_BUTTON_TEXT, mPositiveButton);
            args.putString(ARG_NEGATIVE_BUTTON_TEXT, mNegativeButton);
            args.putString(ARG_NEUTRAL_BUTTON_TEXT, mNeutralButton);

            AlertFragment fragment = new AlertFragment();
            fragment.setArguments(args);

            fragment.setFragmentManager(mAppFragmentManager);
            // The data map and callbacks are set as fields rather than arguments, so they are not
            // part of the saved Bundle.
            fragment.setData(mData);
            fragment.setCallbacks(mCallbacks);

            return fragment;
        }
    }

    /**
     * Default dialog built from the argument Bundle. A button is added only when its text is
     * non-null; for example, a positive and a negative text with no neutral text give two buttons.
     * Each listener forwards the request code, the matching TYPE value and the data map.
     */
    private static AlertDialog buildAlertDialog(@NonNull Context context, @NonNull final Bundle args, @Nullable final HashMap<String, Object> data, final int requestCode, @Nullable final Callbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(args.getString(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        // A missing cancel flag counts as cancellable, matching the Builder's default.
        builder.setCancelable(args.getBoolean(ARG_IS_CANCELLABLE, true));

        if (args.getString(ARG_POSITIVE_BUTTON_TEXT) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a ClickCallbacks implementation hears button presses; one that
                    // implements only the dismiss or cancel interfaces ignores them.
                    if (callbacks != null && callbacks instanceof ClickCallbacks)
                        ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, AlertDialogHelper.TYPE_POSITIVE, data);
                }
            });
        }
        if (args.getString(ARG_NEGATIVE_BUTTON_TEXT) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbacks != null && callbacks instanceof ClickCallbacks)
                        ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, AlertDialogHelper.TYPE_NEGATIVE, data);
                }
            });
        }

        if (args.getString(ARG_NEUTRAL_BUTTON_TEXT) != null) {
            builder.setNeutralButton(args.getString(ARG_NEUTRAL_BUTTON_TEXT), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbacks != null && callbacks instanceof ClickCallbacks)
                        ((ClickCallbacks) callbacks).onDialogButtonClicked(requestCode, AlertDialogHelper.TYPE_NEUTRAL, data);
                }
            });
        }

        return builder.create();
    }

    /**
     * Retained DialogFragment that owns one dialog and forwards its events to mCallbacks under
     * mRequestCode.
     */
    public static class AlertFragment extends DialogFragment implements AlertDialogHelper.IAlertFragment {

        private int mRequestCode = REQUEST_CODE_NONE;
        private FragmentManager mFragmentManager;
        private HashMap<String, Object> mData;
        private Callbacks mCallbacks;

        private DialogProvider mProvider;
        private AlertDialog mDialog;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // Cleared on each attach so a retained instance looks up its provider again and builds
            // a fresh dialog after reattaching.
            mDialog = null;
            mProvider = null;

            // Callbacks are optional; a dialog without them reports no events.
            if (mCallbacks == null) {
                Log.d(TAG, activity.toString() + " attached without " + TAG + ".Callbacks");
            }

            // the dialog may be supplied by the parent fragment or the activity
            if (getParentFragment() instanceof AlertDialogHelper.DialogProvider) {
                mProvider = (AlertDialogHelper.DialogProvider)getParentFragment();
            } else if (activity instanceof AlertDialogHelper.DialogProvider) {
                mProvider = (AlertDialogHelper.DialogProvider)activity;
            }
            // Keeps this instance, with its data map and callbacks, across activity recreation,
            // since those fields are not in the arguments.
            setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments();

            // Read back from the arguments. With the default of -1 the callbacks are dropped, so a
            // Builder given request code 9487 keeps them and one built without a code loses them.
            mRequestCode = args.getInt(ARG_REQUEST_CODE, REQUEST_CODE_NONE);
            if (mRequestCode == REQUEST_CODE_NONE) mCallbacks = null;

            // The provider's dialog wins; a null result falls through to the default dialog.
            if (mProvider != null) {
                mDialog = mProvider.getDialog(mRequestCode, mData);
            }

            if (mDialog == null) {
                mDialog = buildAlertDialog(getActivity(), args, mData, mRequestCode, mCallbacks);
            }

            // When not cancellable, both touch-outside and back are blocked: the first here on the
            // dialog, the second through the fragment's own flag.
            if (!args.getBoolean(ARG_IS_CANCELLABLE, true)) {
                mDialog.setCanceledOnTouchOutside(false);
            }
            setCancelable(args.getBoolean(ARG_IS_CANCELLABLE, true));

            // Drops any listeners a provider's dialog may carry, so cancel and dismiss reach the
            // caller only through this fragment's onCancel and onDismiss.
            mDialog.setOnCancelListener(null);
            mDialog.setOnDismissListener(null);

            return mDialog;
        }

        @Override
        public void onStart() {
            super.onStart();

            // enable links in the message text
            TextView msgTxt = mDialog.findViewById(android.R.id.message);
            // Null when the dialog has no standard message view, such as a provider's custom
            // layout. LinkMovementMethod makes ClickableSpans in the message respond to taps.
            if (msgTxt != null) {
                msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        @Override
        public void onDestroyView() {
            Dialog dialog = getDialog();
            // keep a retained dialog from being dismissed when its view is destroyed
            if ((dialog != null) && getRetainInstance())
                dialog.setDismissMessage(null);
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Runs after DialogFragment's own dismiss handling, for a button press or a cancel
            // alike, and reports with the same request code and data.
            if (mCallbacks != null && mCallbacks instanceof DismissCallbacks) {
                ((DismissCallbacks) mCallbacks).onDialogDismiss(mRequestCode, mData);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Reached only when the dialog is cancelled by back or outside touch, which a
            // non-cancellable dialog prevents.
            if (mCallbacks != null && mCallbacks instanceof CancelCallbacks) {
                ((CancelCallbacks) mCallbacks).onDialogCanceled(mRequestCode, mData);
            }
        }

        @Override
        public void setFragmentManager(androidx.fragment.app.FragmentManager fm) {
            // A platform DialogFragment can only be shown through the platform FragmentManager, so
            // the support overload is refused.
            throw new RuntimeException("Require app version of FragmentManager");
        }

        @Override
        public void setFragmentManager(FragmentManager fm) {
            // Required by show(); it is the only manager this fragment uses.
            mFragmentManager = fm;
        }

        @Override
        public void setData(HashMap<String, Object> data) {
            mData = data;
        }

        public void setCallbacks(Callbacks cb) {
            mCallbacks = cb;
        }

        @Override
        public void show() {
            // show() needs a manager set first and throws otherwise.
            if (mFragmentManager == null) {
                throw new RuntimeException("FragmentManager is not set yet");
            }
            // An IllegalStateException from showing, for example after the activity has saved its
            // state, is logged and the dialog is simply not shown.
            try {
                // The class simple name is the tag, the same one
                // CertificateUtil.isDialogAlreadyShown searches for.
                show(mFragmentManager, AlertFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                Log.e(TAG, "show AlertSupportFragment fail");
            }
        }
    }
}
