package com.zalvono.syphotobackup.core

import android.content.Context

import androidx.core.app.NotificationCompat

import com.zalvono.syphotobackup.core.impl.BackupCallbackHandlerImpl
import com.zalvono.syphotobackup.core.impl.BackupDbManagerImpl
import com.zalvono.syphotobackup.core.impl.BackupSettingsImpl
import com.zalvono.syphotobackup.core.impl.BackupUploadManagerImpl

/**
 * This class is the entry point of the api. It deliver module's global configs at the beginning.
 */
object SyPhotoBackup {
    /**
     * The default BackupSettingsImpl stores its values in this private SharedPreferences file, so
     * renaming it drops the settings that were already saved.
     */
    private const val PREF_NAME = "SyPhotoBackupPref"
    // Default number of uncompleted tasks for backing up in foreground
    private const val FOREGROUND_BACKUP_THRESHOLD = 100
    // Default period for image repository update
    private const val PERIOD_UPDATE_IMAGE_REPOSITORY = 10

    /**
     * Set only by init; every getter below reads through it, so touching any of them before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var config: Config

    internal val appContext get() = config.appContext

    internal val notificationConfig get() = config.notificationConfig

    /**
     * Exposed as a static getter for Java callers; the instance is whatever build chose, possibly
     * the default implementation.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmStatic
    val backupSettings get() = config.backupSettings

    @Suppress("MemberVisibilityCanBePrivate")
    @JvmStatic
    val backupDbManager get() = config.backupDbManager

    @Suppress("MemberVisibilityCanBePrivate")
    internal val uploadManager get() = config.uploadManager

    @Suppress("MemberVisibilityCanBePrivate")
    internal val callbackHandler get() = config.callbackHandler

    internal val foregroundBackupThreshold get() = config.foregroundBackupThreshold

    internal val updateImageRepoPeriod get() = config.updateImageRepoPeriod

    internal val writeLog get() = config.writeLog

    /**
     * Calling init again replaces the whole Config, and later reads of every getter see the new
     * instances.
     */
    @JvmStatic
    fun init(config: Config) {
        this.config = config
    }

    /**
     * Every notification built here shares the icon and the app name title from
     * notificationConfig; callers only add channel-specific content.
     */
    internal fun newNotificationBuilder(channelId: String) : NotificationCompat.Builder {
        return with(notificationConfig) {
            NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(iconResId)
                .setContentTitle(appContext.getString(appNameResId))
        }
    }

    /**
     * This class is used for the entry class to set api's defaults
     *
     * As the name, this class is used to build a [Config] instance, including
     * - an application context
     * [appContext]
     * - an instance of notification config [notificationConfig].
     * - an instance of backup settings [backupSettings]
     * - an instance of backup database manager [backupDbManager]
     * - an instance of backup upload manager [uploadManager]
     * - an instance of callbacks' handler
     * - number of these uncompleted tasks for in foreground backup
     * - how many to change for image repository update
     * - an instance of config to enable writing log to file or not
     */
    class Config private constructor(val appContext: Context,
                                     val notificationConfig: NotificationConfig,
                                     val backupSettings: BackupSettings,
                                     val backupDbManager: BackupDbManager,
                                     val uploadManager: BackupUploadManager,
                                     val callbackHandler: BackupCallbackHandler,
                                     val foregroundBackupThreshold: Int,
                                     val updateImageRepoPeriod: Int,
                                     val writeLog: Boolean) {

        /**
         * appContext and notificationConfig have no defaults and must be given; every other field
         * falls back to a default in build when left unset.
         */
        data class Builder @JvmOverloads constructor(private val appContext: Context,
                           private val notificationConfig: NotificationConfig,
                           private var backupSettings: BackupSettings? = null,
                           private var backupDbManager: BackupDbManager? = null,
                           private var uploadManager: BackupUploadManager? = null,
                           private var callbackHandler: BackupCallbackHandler? = null,
                           private var foregroundBackupThreshold: Int = FOREGROUND_BACKUP_THRESHOLD,
                           private var updateImageRepoPeriod: Int = PERIOD_UPDATE_IMAGE_REPOSITORY,
                           private var writeLog: Boolean = false) {

            /**
             * Each setter returns this Builder, so calls can be chained before build; setting the
             * same field twice keeps the last value.
             */
            fun backupSettings(backupSettings: BackupSettings) = apply {
                this.backupSettings = backupSettings
            }

            fun databaseManager(backupDbManager: BackupDbManager) = apply {
                this.backupDbManager = backupDbManager
            }

            fun uploadManager(uploadManager: BackupUploadManager) = apply {
                this.uploadManager = uploadManager
            }

            fun callbackHandler(callbackHandler: BackupCallbackHandler) = apply {
                this.callbackHandler = callbackHandler
            }

            /**
             * The value is stored as given, with no range check, and passed straight into Config.
             */
            fun foregroundBackupThreshold(threshold: Int) = apply {
                this.foregroundBackupThreshold = threshold
            }

            /**
             * Stored unchecked, like the threshold; the default is PERIOD_UPDATE_IMAGE_REPOSITORY,
             * 10.
             */
            fun updateImageRepoPeriod(period: Int) = apply {
                this.updateImageRepoPeriod = period
            }

            fun writeLog(toWrite: Boolean) = apply {
                this.writeLog = toWrite
            }

            /**
             * Fills every unset component with its default implementation, so a Config never holds
             * a null collaborator. The application context is stored instead of the given one, so
             * an Activity context passed to the builder is not kept alive by this singleton.
             */
            fun build() : Config {
                return Config(appContext.applicationContext,
                    notificationConfig,
                    backupSettings
                            ?: BackupSettingsImpl(appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)),
                    backupDbManager
                            ?: BackupDbManagerImpl(),
                    uploadManager?: BackupUploadManagerImpl(),
                    callbackHandler?: BackupCallbackHandlerImpl(),
                    foregroundBackupThreshold,
                    updateImageRepoPeriod,
                    writeLog)
            }
        }
    }
}
