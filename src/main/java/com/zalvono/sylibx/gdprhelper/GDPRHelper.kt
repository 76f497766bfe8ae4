/*
 * Entry point for the privacy agreement flow. A single lazily built GdprPrefs instance holds the
 * app type and agreement state, and init stores the app type in it. The getters and setters read
 * or write that instance and call emitAgreementInfo after agreement or firebase changes.
 * checkAgreement takes one of three paths: it hands a new bundle to a dialog already shown under
 * TAG, opens a GdprDialogImpl made by Builder, or, when no dialog is needed, records the app
 * version and calls onGDPRAgreed directly.
 */
package com.zalvono.sylibx.gdprhelper

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalvono.sylibx.gdprhelper.internal.GdprDialogImpl
import com.zalvono.sylibx.gdprhelper.internal.GdprPrefs
import com.zalvono.sylibx.gdprhelper.internal.IDialog
import io.reactivex.Observable

object GDPRHelper {
    const val ARG_BUNDLE = "bundle"
    const val ARG_CHANGE_ORIENTATION = "change_orientation"
    const val ARG_ORIENTATION = "orientation"
    const val ARG_SHOW_AFTER_UPDATE = "show_after_update"
    const val TAG = "GDPRHelper"
    /**
     * Created once from the first context passed in and reused by every later call.
     */
    private var mPrefs: GdprPrefs? = null
    /**
     * Default for showDialogAfterUpdate in checkAgreement.
     */
    private var mShowAfterUpdate = false

    @JvmStatic
    var appNameProvider: ((Context) -> String)? = null
    internal var sPreviousAgreeFirebase = false

    private fun getGdprPreferences(context: Context): GdprPrefs {
        // lazily create the shared preferences wrapper with double-checked locking
        return mPrefs ?: synchronized(GDPRHelper::class.java) {
            mPrefs ?: GdprPrefs(context).also { mPrefs = it }
        }
    }

    @JvmStatic
    fun getAgreementInfoOnGdrpAgreed(context: Context): Observable<AgreementInfo> {
        return getGdprPreferences(context).rxAgreementInfo
    }

    /**
     * assertValid runs first, so an invalid app type throws before anything is stored.
     */
    @JvmStatic
    fun init(context: Context, appType: AppType, lastLaunchUdcEnabled: Boolean) {
        sPreviousAgreeFirebase = lastLaunchUdcEnabled
        appType.assertValid()
        getGdprPreferences(context).appType = appType
    }

    internal fun getAppType(context: Context): AppType {
        return getGdprPreferences(context).appType
    }

    @JvmStatic
    fun getAgreementInfo(context: Context): AgreementInfo {
        return getGdprPreferences(context).agreementInfo
    }

    /**
     * Writes the agreement and then the app version, and returns the result of updateAppVersion.
     * emitAgreementInfo runs only after both writes.
     */
    internal fun setAgreePrivacyStatement(context: Context, agreeFirebase: Boolean): Boolean =
        getGdprPreferences(context).setAgreePrivacyStatement(agreeFirebase).updateAppVersion(context)
            .also {
                getGdprPreferences(context).emitAgreementInfo()
            }

    @JvmStatic
    fun setFirebaseStatus(context: Context, isEnabled: Boolean) {
        getGdprPreferences(context).setFirebaseStatus(isEnabled).emitAgreementInfo()
    }

    /**
     * Sets the default for showing the dialog after an app update in [checkAgreement]
     */
    @JvmStatic
    fun setShowDialogAfterUpdate(enabled: Boolean) {
        mShowAfterUpdate = enabled
    }

    @JvmStatic
    fun isGDPRDialogShowing(fragmentManager: FragmentManager): Boolean =
        fragmentManager.findFragmentByTag(TAG) != null

    @JvmStatic
    @JvmOverloads
    fun checkAgreement(contextCallbacks: Callbacks, fragmentManager: FragmentManager, bundle: Bundle?, showDialogAfterUpdate: Boolean = mShowAfterUpdate,
                       // whether a dialog that is already showing receives the new bundle
                       updateBundle: Boolean = true) {
        // A dialog already shown under TAG is never duplicated. At most its bundle is replaced,
        // and only when updateBundle is true and the fragment is an IDialog.
        if (isGDPRDialogShowing(fragmentManager)) {
            (fragmentManager.findFragmentByTag(TAG) as? IDialog).takeIf {
                updateBundle
            }?.let {
                it.updateBundle(bundle)
            }
        } else {
            // Only an Activity or a Fragment's context can be used. A detached Fragment or any
            // other Callbacks implementation gives null and fails the next check.
            val ctx: Context? = when (contextCallbacks) {
                is Activity -> contextCallbacks
                is Fragment -> contextCallbacks.context
                else -> null
            }

            requireNotNull(ctx) { "Give Fragment/Activity implements Callback as first argument is required" }
            // For an Activity this is the same object, so the check always passes. A Fragment also
            // needs its host context to implement Callbacks.
            require(ctx is Callbacks) { "$ctx must implement GDPRHelper.Callbacks" }

            if (getAgreementInfo(ctx).shouldShowDialog(showDialogAfterUpdate)) {
                val builder = Builder(showDialogAfterUpdate).setBundle(bundle)
                var orientation: Int? = null
                // Non-large screens are locked to portrait while the dialog shows, and the
                // previous orientation goes into the dialog arguments. Large screens leave
                // orientation null, so no change is recorded.
                if (ctx is Activity && !ctx.isLargeScreen) {
                    orientation = ctx.requestedOrientation
                    ctx.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                builder.setOrientation(orientation)
                    .setFragmentManger(fragmentManager).build().show()
            } else {
                // no dialog needed: record the app version and report the agreement right away
                getGdprPreferences(ctx).updateAppVersion(ctx)
                // fromDialog is false because no dialog was shown on this path.
                contextCallbacks.onGDPRAgreed(false, getAgreementInfo(ctx), bundle)
            }
        }
    }

    /**
     * Read from the large_screen boolean resource, so the value can differ by resource qualifier.
     */
    private val Context.isLargeScreen: Boolean
        get() = resources.getBoolean(R.bool.large_screen)

    interface Callbacks {
        /**
         * Is called when user agreed Privacy Statement.
         *
         * @param fromDialog `true` if a GDPR dialog pops up, `false` otherwise
         * @param info information of user agreement
         * @param bundle the same `Bundle` passed by `checkAgreement()` if provided
         */
        fun onGDPRAgreed(
            fromDialog: Boolean,
            info: AgreementInfo,
            bundle: Bundle?,
        )
    }

    /**
     * Collects the dialog arguments, and build needs the fragment manager to be set first.
     */
    private class Builder internal constructor(private val mShowDialogAfterUpdate: Boolean) {
        private var mOrientation: Int? = null
        private var mBundle: Bundle? = null
        private var mFragmentManager: FragmentManager? = null
        fun setOrientation(orientation: Int?): Builder {
            mOrientation = orientation
            return this
        }

        fun setBundle(bundle: Bundle?): Builder {
            mBundle = bundle
            return this
        }

        fun setFragmentManger(fm: FragmentManager): Builder {
            mFragmentManager = fm
            return this
        }

        fun build(): IDialog {
            val fragmentManager = checkNotNull(mFragmentManager) { "need to set FragmentManager before build" }
            val orientation = mOrientation
            // The caller's bundle is nested under ARG_BUNDLE instead of merged, so its keys cannot
            // collide with the dialog's own arguments.
            val bundle = Bundle()
            bundle.putBoolean(ARG_SHOW_AFTER_UPDATE, mShowDialogAfterUpdate)
            // ARG_ORIENTATION is written only when ARG_CHANGE_ORIENTATION is true.
            if (orientation == null) {
                bundle.putBoolean(ARG_CHANGE_ORIENTATION, false)
            } else {
                bundle.putBoolean(ARG_CHANGE_ORIENTATION, true)
                bundle.putInt(ARG_ORIENTATION, orientation)
            }
            mBundle?.let {
                bundle.putBundle(ARG_BUNDLE, it)
            }
            return GdprDialogImpl().apply {
                setFragmentManager(fragmentManager)
                setArguments(bundle)
            }
        }
    }
}
