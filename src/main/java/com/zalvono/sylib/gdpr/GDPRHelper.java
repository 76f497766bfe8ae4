/*
 * Stores one agreed flag in a private preferences file and, while it is unset, shows a
 * non-cancelable agreement dialog through either an android.app or an androidx FragmentManager.
 * checkAgreement validates the manager and caller, then returns early in several cases: when a
 * fragment with the shared tag already exists, when a PeekCallbacks veto applies, or when
 * agreement is already stored. Otherwise it fills a Builder that packs orientation and caller data
 * into the dialog's arguments. Both dialog classes call generateContentView, whose agree button
 * writes the flag, restores any forced orientation, reports through Callbacks and dismisses. On
 * non-large screens the Activity is held in portrait while the dialog is up.
 */
package com.zalvono.sylib.gdpr;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.zalvono.sylib.uiguideline.widget.IntroView;

public class GDPRHelper {
    /**
     * TAG is also the fragment tag, which is how isGDPRDialogShowing and checkAgreement find an
     * existing dialog.
     */
    public static final String TAG = "GDPRHelper";

    /**
     * Keys inside the dialog's arguments bundle: written by Builder.build, read by
     * tryRestoreActivityOrientation and by the dialogs' getBundle and updateBundle.
     */
    public static final String ARG_ORIENTATION = "orientation";
    public static final String ARG_CHANGE_ORIENTATION = "change_orientation";
    public static final String ARG_BUNDLE = "bundle";

    private static final String GDPR_PREFS = "GDPR";
    private static final String KEY_AGREE = "agree";

    /**
     * fromDialog is true when agreement came from the dialog's button or its onResume check, and
     * false when it was already stored at checkAgreement time.
     */
    public interface Callbacks {
        void onGDPRAgreed(boolean fromDialog, Bundle data);
    }

    public interface PeekCallbacks extends Callbacks {
        /**
         * called when check agreement
         *
         * @param agreed true if the user agrees
         * @return true if agreement dialog should not be shown
         */
        boolean onPeekAgreement(boolean agreed);
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(GDPR_PREFS, Context.MODE_PRIVATE);
    }

    private static RxSharedPreferences getDefaultRxSharedPreferences(Context context) {
        return RxSharedPreferences.create(getDefaultSharedPreferences(context));
    }

    public static Preference<Boolean> getPreferenceOnGDPRAgreed(Context context) {
        // The default is read from the same key with a false fallback, so an absent key yields
        // false; the agree button writes through this preference.
        return getDefaultRxSharedPreferences(context).getBoolean(KEY_AGREE, isGDPRAgreed(context));
    }

    /**
     * Removing the key makes isGDPRAgreed fall back to false, so the next checkAgreement shows the
     * dialog again.
     */
    public static void resetAgreement(Context context) {
        getDefaultSharedPreferences(context).edit().remove(KEY_AGREE).apply();
    }

    public static boolean isGDPRAgreed(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_AGREE, false);
    }

    public static boolean isGDPRDialogShowing(FragmentManager fragmentManager) {
        // Counts as showing while any fragment with TAG is in the manager, including one added by
        // an earlier checkAgreement call.
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    public static boolean isGDPRDialogShowing(androidx.fragment.app.FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(TAG) != null;
    }

    public static void checkAgreement(Callbacks callbacks,
                                      androidx.fragment.app.FragmentManager fragmentManager,
                                      Bundle dataBundle,
                                      boolean keepDismissByBackKey) {
        checkAgreementInternal(callbacks, fragmentManager, dataBundle, keepDismissByBackKey);
    }

    public static void checkAgreement(Callbacks callbacks,
                                      androidx.fragment.app.FragmentManager fragmentManager,
                                      Bundle dataBundle) {
        // The three-argument overloads pass true for keepDismissByBackKey.
        checkAgreementInternal(callbacks, fragmentManager, dataBundle, true);
    }

    public static void checkAgreement(Callbacks callbacks,
                                      FragmentManager fragmentManager,
                                      Bundle dataBundle,
                                      boolean keepDismissByBackKey) {
        checkAgreementInternal(callbacks, fragmentManager, dataBundle, keepDismissByBackKey);
    }

    public static void checkAgreement(Callbacks callbacks,
                                      FragmentManager fragmentManager,
                                      Bundle dataBundle) {
        checkAgreementInternal(callbacks, fragmentManager, dataBundle, true);
    }

    private static void checkAgreementInternal(Callbacks callbacks,
                                               Object fragmentManager,
                                               Bundle dataBundle,
                                               boolean keepDismissByBackKey) {
        // fragmentManager is typed Object so both manager kinds share one path; exactly one of
        // these two locals ends up non-null, or the method throws.
        FragmentManager appFragmentManager = null;
        androidx.fragment.app.FragmentManager supportFragmentManager = null;
        if (fragmentManager instanceof FragmentManager) {
            appFragmentManager = (FragmentManager) fragmentManager;
            // The app dialog resolves its callbacks through getParentFragment, which
            // android.app.Fragment only offers from API 17.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                throw new UnsupportedOperationException("Use support.v4 of FragmentManager instead before API 17");
            }
        } else if (fragmentManager instanceof androidx.fragment.app.FragmentManager) {
            supportFragmentManager = (androidx.fragment.app.FragmentManager) fragmentManager;
        } else {
            throw new IllegalArgumentException(fragmentManager + " must be one of app or support.v4 FragmentManager");
        }

        // A repeat call while a dialog exists never adds a second one. With keepDismissByBackKey
        // true, the existing dialog's data bundle is replaced, so its eventual onGDPRAgreed
        // carries the newest data; otherwise the old bundle stays.
        if (appFragmentManager != null && isGDPRDialogShowing(appFragmentManager)) {
            Fragment fragment = appFragmentManager.findFragmentByTag(TAG);
            if (keepDismissByBackKey && fragment instanceof IDialog) {
                ((IDialog) fragment).updateBundle(dataBundle);
            }
            return;
        }
        if (supportFragmentManager != null && isGDPRDialogShowing(supportFragmentManager)) {
            androidx.fragment.app.Fragment fragment = supportFragmentManager.findFragmentByTag(TAG);
            if (keepDismissByBackKey && fragment instanceof IDialog) {
                ((IDialog) fragment).updateBundle(dataBundle);
            }
            return;
        }

        // The context is derived from the callbacks object itself: an Activity, or a fragment's
        // host. A detached fragment yields null and the call throws.
        final Context context;
        if (callbacks instanceof Activity) {
            context = (Activity) callbacks;
        } else if (callbacks instanceof Fragment) {
            context = ((Fragment) callbacks).getActivity();
        } else if (callbacks instanceof androidx.fragment.app.Fragment) {
            context = ((androidx.fragment.app.Fragment) callbacks).getContext();
        } else {
            context = null;
        }
        if (context == null) {
            throw new IllegalArgumentException("Give Fragment/Activity implements Callback as first argument is required");
        }

        boolean agreed = isGDPRAgreed(context);
        if (callbacks instanceof PeekCallbacks && ((PeekCallbacks) callbacks).onPeekAgreement(agreed)) {
            return;
        }

        // The dialogs fall back to the host context for their callbacks when there is no Callbacks
        // parent fragment, so the host must implement the interface even when a fragment passed
        // itself.
        if (!(context instanceof Callbacks)) {
            throw new IllegalArgumentException(context.toString() + " must implement GDPRHelper.Callbacks");
        }

        // Already agreed: reports at once with fromDialog false and shows nothing.
        if (agreed) {
            callbacks.onGDPRAgreed(false, dataBundle);
            return;
        }

        GDPRHelper.Builder builder = new GDPRHelper.Builder().setBundle(dataBundle);

        // Example: a phone Activity requesting landscape has that value saved and is forced to
        // portrait. On a large screen, or with a non-Activity context, rawOrientation stays null,
        // so the arguments record no change and nothing is restored later.
        Integer rawOrientation = null;
        if (context instanceof Activity && !isLargeScreen(context)) {
            Activity activity = (Activity) context;
            rawOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        builder.setOrientation(rawOrientation);

        if (appFragmentManager != null) {
            builder.setFragmentManger(appFragmentManager);
        } else {
            builder.setFragmentManger(supportFragmentManager);
        }
        // build throws if no manager was set; show logs and gives up when the manager has already
        // saved state.
        builder.build().show();
    }

    protected static View generateContentView(
            final IDialog dialog,
            LayoutInflater inflater,
            ViewGroup container,
            final Callbacks callbacks) {
        // Builds the body shared by both dialog classes: dialog supplies arguments, activity and
        // dismissal, and callbacks receives the result.
        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.dialog_gdpr_layout, container, false);
        IntroView introView = rootView.findViewById(R.id.gdpr_introview);
        // Links open in an external viewer with NEW_TASK set, since the view's context is not
        // required to be an Activity. Any failure, such as no handler for the URL, is swallowed.
        introView.setLinkClickListener(new IntroView.LinkActionListener() {
            @Override
            public void onClick(View view, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception ignored) {
                    // ignore if we can't handle this action
                }
            }
        });

        Button button = rootView.findViewById(R.id.gdpr_agree);
        // The null check lets a layout without an agree button still inflate; the dialog is not
        // cancelable, so only onResume's stored-flag check could then close it.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters. The flag is written first so that later isGDPRAgreed reads
                    // match the callback. Orientation is restored while the dialog still has its
                    // Activity. The callback gets the bundle as last replaced by updateBundle, and
                    // dismiss comes last.
                    GDPRHelper.getPreferenceOnGDPRAgreed(context).set(true);
                    tryRestoreActivityOrientation(dialog);
                    callbacks.onGDPRAgreed(true, dialog.getBundle());
                    dialog.dismiss();
                }
            });
        }
        return rootView;
    }

    private static void tryRestoreActivityOrientation(IDialog dialog) {
        // Restores only when the arguments say orientation was changed, using the value saved
        // before portrait was forced; any exception is logged rather than thrown, so agreement
        // still completes.
        try {
            Bundle args = dialog.getArguments();
            Activity activity = dialog.getActivity();
            if (activity != null && args != null
                    && args.getBoolean(GDPRHelper.ARG_CHANGE_ORIENTATION)) {
                activity.setRequestedOrientation(args.getInt(GDPRHelper.ARG_ORIENTATION));
            }
        } catch (Exception e) {
            Log.w(TAG, "Can not restore orientation : " + e);
        }
    }

    private static boolean isLargeScreen(Context context) {
        // Reads a boolean resource, so resource qualifiers decide which devices count as large and
        // skip the portrait lock.
        return context.getResources().getBoolean(R.bool.large_screen);
    }

    /**
     * Collects the dialog's settings. Each setFragmentManger overload clears the other field, so
     * only one manager kind is held at a time.
     */
    private static class Builder {
        private FragmentManager mAppFragmentManager;
        private androidx.fragment.app.FragmentManager mSupportFragmentManager;
        private Integer mOrientation;
        private Bundle mBundle;

        private Builder setOrientation(Integer orientation) {
            mOrientation = orientation;
            return this;
        }

        private Builder setBundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        private Builder setFragmentManger(androidx.fragment.app.FragmentManager fragmentManger) {
            mSupportFragmentManager = fragmentManger;
            mAppFragmentManager = null;
            return this;
        }

        private Builder setFragmentManger(FragmentManager fragmentManger) {
            mAppFragmentManager = fragmentManger;
            mSupportFragmentManager = null;
            return this;
        }

        /**
         * Example arguments on a phone: change_orientation true, orientation set to the saved
         * value, and bundle set to the caller's data. On a large screen only change_orientation
         * false is stored, plus the optional bundle. The non-null manager decides between the
         * androidx and app dialog classes.
         */
        private IDialog build() {
            if (mSupportFragmentManager == null && mAppFragmentManager == null) {
                throw new RuntimeException("need to set FragmentManager before build");
            }
            if (mSupportFragmentManager != null && mAppFragmentManager != null) {
                throw new RuntimeException("FragmentManager is ambiguous");
            }
            boolean useSupport = (mSupportFragmentManager != null);
            Bundle bundle = new Bundle();

            if (mOrientation == null) {
                bundle.putBoolean(ARG_CHANGE_ORIENTATION, false);
            } else {
                bundle.putBoolean(ARG_CHANGE_ORIENTATION, true);
                bundle.putInt(ARG_ORIENTATION, mOrientation);
            }

            // A null caller bundle leaves ARG_BUNDLE absent, so getBundle returns null and
            // onGDPRAgreed receives null.
            if (mBundle != null) bundle.putBundle(ARG_BUNDLE, mBundle);

            if (useSupport) {
                ImplGdprDialogSupport dialog = new ImplGdprDialogSupport();
                dialog.setFragmentManager(mSupportFragmentManager);
                dialog.setArguments(bundle);
                return dialog;
            }
            ImplGdprDialogApp dialog = new ImplGdprDialogApp();
            dialog.setFragmentManager(mAppFragmentManager);
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
