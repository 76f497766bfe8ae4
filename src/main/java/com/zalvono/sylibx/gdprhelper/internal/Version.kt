package com.zalvono.sylibx.gdprhelper.internal

import com.zalvono.sylibx.gdprhelper.AppType

/**
 * Raising a constant makes stored agreement versions fall behind it, which the agreement check can
 * compare against.
 */
internal object Version {

  /**
   * Literal value corresponding to privacy statement version
   */
  private const val GDPR_PRIVACY_VERSION = 2

  /**
   * Literal value corresponding to Chinese privacy statement version
   */
  private const val GDPR_PRIVACY_CN_VERSION = 2

  /**
   * Get privacy statement version
   */
  internal val globalPrivacyVersion: Int
    get() = GDPR_PRIVACY_VERSION

  /**
   * Get privacy statement version for mainland China
   */
  internal val chinaPrivacyVersion: Int
    get() = GDPR_PRIVACY_CN_VERSION

  /**
   * Get privacy statement version based on app type
   * @param appType app type
   */
  internal fun getPrivacyVersion(appType: AppType): Int {
    // China apps use the mainland statement version; all others use the global one.
    return if (appType.isChina) chinaPrivacyVersion else globalPrivacyVersion
  }
}
