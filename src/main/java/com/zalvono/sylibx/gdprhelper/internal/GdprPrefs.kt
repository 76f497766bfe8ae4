package com.zalvono.sylibx.gdprhelper.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.CheckResult
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.AppType
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Preferences used by GDPR
 */
internal class GdprPrefs(context: Context) {

  /**
   * Stored as three separate booleans; keys never written read back as false for every flag.
   */
  internal var appType: AppType
    set(value) {
      mPrefs.edit()
          .putBoolean(KEY_APP_TYPE_CHINA, value.isChina)
          .putBoolean(KEY_APP_TYPE_UDC, value.hasUdc)
          .putBoolean(KEY_APP_TYPE_PUSH, value.hasPushService)
          .apply()
    }
    get() = AppType
        .forChina(
            mPrefs.getBoolean(KEY_APP_TYPE_CHINA, false)
        )
        .udc(
            mPrefs.getBoolean(KEY_APP_TYPE_UDC, false)
        )
        .pushService(
            mPrefs.getBoolean(KEY_APP_TYPE_PUSH, false)
        )


  private val mAppContext: Context
  private val mPrefs: SharedPreferences

  private var mRxAgreementInfo: BehaviorSubject<AgreementInfo>? = null

  internal val rxAgreementInfo: Observable<AgreementInfo>
    get() = rxAgreementInfoSubject

  init {
    mAppContext = context.applicationContext
    // The application context is kept so this object does not hold on to an activity.
    mPrefs = context.getSharedPreferences(GDPR_PREFS, Context.MODE_PRIVATE)
    // Runs migrations on every construction, before any agreement info is read.
    init()
  }

  internal fun emitAgreementInfo() {
    rxAgreementInfoSubject.onNext(agreementInfo)
  }

  private val rxAgreementInfoSubject: BehaviorSubject<AgreementInfo>
    get() {
      // double-checked locking
      var subject = mRxAgreementInfo
      if (subject == null) {
        // Locks on the class, so all instances share one lock even though each caches its own
        // subject.
        synchronized(GdprPrefs::class.java) {
          subject = mRxAgreementInfo
          if (subject == null) {
            // Seeded with the current agreement info, so a new subscriber always gets a value
            // immediately.
            subject = BehaviorSubject.createDefault(agreementInfo)
          }
          mRxAgreementInfo = subject
        }
      }
      return subject!!
    }

  /**
   * Update AppVersion
   *
   * @param context current context from caller app
   * @return true if lastAppVersion updated
   */
  @CheckResult
  internal fun updateAppVersion(context: Context): Boolean {
    val currAppVersion = Util.getAppVersion(context)
    // -1 marks an app version that could not be read; the stored version is then left untouched.
    if (currAppVersion == -1L) {
      // invalid app version
      return false
    }
    // update latest appVersion
    mPrefs.edit().putLong(KEY_LAST_APP_VERSION, currAppVersion).apply()
    return true
  }

  @CheckResult
  internal fun setAgreePrivacyStatement(agreeFirebase: Boolean): GdprPrefs {
    // update privacy statement version to latest
    setAgreePrivacyVersion()
    // set Firebase status and version
    setFirebaseStatus(agreeFirebase)
    return this
  }

  @CheckResult
  internal fun setFirebaseStatus(agreeFirebase: Boolean): GdprPrefs {
    // Without UDC the Firebase choice is not stored, so agreement info keeps its defaults of
    // version 0 and disabled.
    if (!appType.hasUdc) {
      // no UDC -> ignore agree Firebase settings
    } else {
      val editor = mPrefs.edit().putBoolean(KEY_FIREBASE_STATUS, agreeFirebase)
      if (agreeFirebase) {
        // also set agreeFirebaseVersion if Firebase is enabled
        editor.putInt(KEY_AGREE_FIREBASE_VERSION, Version.getPrivacyVersion(appType))
      }
      editor.apply()
    }
    return this
  }

  /**
   * Get AgreementInfo corresponding to current prefs
   *
   * @return [AgreementInfo] object representing current agreement status
   */
  internal val agreementInfo: AgreementInfo
    get() = AgreementInfo.create(
        mAppContext,
        mPrefs.getLong(KEY_LAST_APP_VERSION, -1L),
        agreePrivacyVersion,
        mPrefs.getInt(KEY_AGREE_FIREBASE_VERSION, 0),
        mPrefs.getBoolean(KEY_FIREBASE_STATUS, false)
    )

  /**
   * Set privacy statement agreement version
   */
  private fun setAgreePrivacyVersion() {
    mPrefs.edit()
        .putInt(
            appType.versionPrefsKey,
            Version.getPrivacyVersion(appType)
        )
        .apply()
  }

  private val agreePrivacyVersion: Int
    get() = mPrefs.getInt(appType.versionPrefsKey, 0)

  /**
   * Initialize preferences
   */
  private fun init() {
    val editor = mPrefs.edit()
    // Writes the current statement versions so stored values always match Version after init.
    if (mPrefs.getInt(KEY_PRIVACY_VERSION, 0) != Version.globalPrivacyVersion) {
      // update version in init function only
      editor.putInt(KEY_PRIVACY_VERSION, Version.globalPrivacyVersion)
    }
    if (mPrefs.getInt(KEY_PRIVACY_CN_VERSION, 0) != Version.chinaPrivacyVersion) {
      // update version in init function only
      editor.putInt(KEY_PRIVACY_CN_VERSION, Version.chinaPrivacyVersion)
    }
    migrateFromSingleAgreeVersion(mPrefs, editor)
    migrateFromNoChinaGlobal(mPrefs, editor)
    editor.apply()
    // Applied after the editor, since it reads and rewrites its key through its own edit.
    changeIntToLong(mPrefs, KEY_LAST_APP_VERSION)
  }

  /**
   * Migrate from single agree version to two agree versions
   *
   * @param prefs source SharedPreferences
   * @param editor target SharedPreferences
   */
  private fun migrateFromSingleAgreeVersion(prefs: SharedPreferences, editor: SharedPreferences.Editor) {
    if (prefs.contains("agree")) {
      // The old single boolean becomes version 1 or 0 for both regions, so a past agreement counts
      // as version 1 only.
      val agree = if (mPrefs.getBoolean("agree", false)) 1 else 0
      editor.putInt("agree_privacy_cn_version", agree)
      editor.putInt("agree_privacy_version", agree)
      editor.remove("agree")
    }
  }

  /**
   * Remove no China/Global configuration
   */
  private fun migrateFromNoChinaGlobal(prefs: SharedPreferences, editor: SharedPreferences.Editor) {
    if (prefs.contains("app_type")) {
      editor.remove("app_type")
    }
  }

  /**
   * Changes integer type prefs value to long type prefs value
   * @param sharedPreferences SharedPreferences instance
   * @param key KEY_STRING
   */
  private fun changeIntToLong(sharedPreferences: SharedPreferences, key: String) {
    if (!sharedPreferences.contains(key)) {
      // target not exist, skip
      return
    }
    try {
      // SharedPreferences throws ClassCastException when a key holds another type, which is used
      // here to detect an old int value.
      sharedPreferences.getLong(key, -1L)
      // key exist and can be read out as LONG, skip
    } catch (e: ClassCastException) {
      // key exist but cannot be read out as LONG
      val intValue = sharedPreferences.getInt(key, -1)
      // Widening keeps the number, e.g. int 123 becomes 123L.
      val casted = intValue.toLong()
      sharedPreferences.edit().putLong(key, casted).apply()
    }
  }

  companion object {

    internal const val GDPR_PREFS = "GDPR"

    internal const val KEY_PRIVACY_VERSION = "privacy_version"
    internal const val KEY_PRIVACY_CN_VERSION = "privacy_version_cn"
    internal const val KEY_AGREE_FIREBASE_VERSION = "agree_firebase_version"
    internal const val KEY_FIREBASE_STATUS = "firebase_status"
    internal const val KEY_LAST_APP_VERSION = "last_app_version"
    internal const val KEY_APP_TYPE_CHINA = "app_type_china"
    internal const val KEY_APP_TYPE_UDC = "app_type_udc"
    internal const val KEY_APP_TYPE_PUSH = "app_type_push"
  }
}
