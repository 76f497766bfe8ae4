/*
 * Holds a snapshot of the user's agreement state and compares it with the current privacy version
 * and app version to decide whether the agreement dialog must be shown.
 */
package com.zalvono.sylibx.gdprhelper

import android.content.Context
import com.zalvono.sylibx.gdprhelper.internal.Util
import com.zalvono.sylibx.gdprhelper.internal.Version

class AgreementInfo(
    private val sPrivacyVersion: Int,
    private val sCurrentAppVersion: Long,
    private val sAppType: AppType,
    private val mLastAppVersion: Long,
    private val mAgreedPrivacyVersion: Int,
    private val mAgreedFirebaseVersion: Int,
    private val mFirebaseStatus: Boolean,
) {

    val appType: AppType
        get() = sAppType

    /**
     * If user agreed
     */
    val isAgreed: Boolean
        get() = mAgreedPrivacyVersion == sPrivacyVersion

    /**
     * If user agreed firebase
     */
    val isAgreeFirebase: Boolean
        get() = sAppType.hasUdc && mFirebaseStatus

    /**
     * This stays true until the agreed privacy version matches the current one. After that, it is
     * true only for udc app types when the app version has changed, the caller wants update
     * dialogs and firebase status is off.
     */
    fun shouldShowDialog(showDialogWhenUpdate: Boolean): Boolean {
        return (!isAgreed || appType.hasUdc
                && !isAppVersionTheSame && showDialogWhenUpdate && !mFirebaseStatus)
    }

    private val isAppVersionTheSame: Boolean
        private get() = sCurrentAppVersion == mLastAppVersion

    companion object {
        /**
         * The current privacy version and app version come from the stored app type and the
         * context.
         */
        fun create(context: Context, lastAppVersion: Long, agreedPrivacyVersion: Int,
                   agreedFirebaseVersion: Int, firebaseStatus: Boolean): AgreementInfo {
            val appType = GDPRHelper.getAppType(context)
            return AgreementInfo(Version.getPrivacyVersion(appType), Util.getAppVersion(context),
                    appType, lastAppVersion, agreedPrivacyVersion, agreedFirebaseVersion, firebaseStatus)
        }
    }
}
