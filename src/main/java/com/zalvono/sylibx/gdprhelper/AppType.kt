/*
 * Configures the agreement flow with a China or global region plus udc and push-service flags.
 * These are set through factory methods and chained setters, and the preference key, button layout
 * and negative-button text are derived from them.
 */
package com.zalvono.sylibx.gdprhelper

import androidx.annotation.StringRes

class AppType private constructor() {
    
    var isChina: Boolean = false
        private set

    @get:JvmName("hasUdc")
    var hasUdc: Boolean = false
        private set

    @get:JvmName("hasPushService")
    var hasPushService: Boolean = false
        private set

    internal val versionPrefsKey: String
        get() =
            if (isChina) PREF_KEY_AGREE_PRIVACY_CN_VERSION
            else PREF_KEY_AGREE_PRIVACY_VERSION

    /**
     * This mutates and returns the same instance, so calls can be chained after china() or
     * global().
     */
    fun udc(hasUdc: Boolean): AppType {
        this.hasUdc = hasUdc
        return this
    }

    fun pushService(hasPush: Boolean): AppType {
        this.hasPushService = hasPush
        return this
    }

    val isGlobal: Boolean
        get() = !isChina

    /**
     * Exactly one of isMultiButton and isSingleButton is true, because the second is the negation
     * of the first.
     */
    internal val isMultiButton: Boolean
        get() = isChina || hasUdc

    internal val isSingleButton: Boolean
        get() = isGlobal && !hasUdc

    @get:StringRes
    internal val negativeButtonStringId: Int
        get() =
            if (isChina) R.string.lib_gdpr_tos_btn_not_agree_for_now
            else R.string.lib_gdpr_tos_btn_skip

    /**
     * This rejects the combination of China and udc, and GDPRHelper.init calls it before storing
     * the type.
     */
    internal fun assertValid() {
        if (isChina && hasUdc) throw IllegalStateException("[GDPRHelper] AppType for China version should never has UDC.")
    }

    companion object {
        const val PREF_KEY_AGREE_PRIVACY_VERSION = "agree_privacy_version"
        const val PREF_KEY_AGREE_PRIVACY_CN_VERSION = "agree_privacy_cn_version"

        @JvmStatic
        fun china(): AppType = forChina(true)

        @JvmStatic
        fun global(): AppType = forChina(false)

        @JvmStatic
        fun forChina(isForChina: Boolean): AppType{
            val type = AppType()
            type.isChina = isForChina
            return type
        }
    }
}
