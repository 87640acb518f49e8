/*
 * Implements AppStore on top of three sources: AppPreferences for persisted device and account
 * values, ConfigStore for configured limits, and the static AppConfig for app and device metadata.
 * It also holds a Room database and DAO instances, each created once per store. Most properties
 * read or write the underlying source on every access, so nothing is cached here. The two limit
 * checks read their counts and limits through AppServices.appStore rather than this instance.
 * Construction runs in declaration order: the preferences and config holders first, then
 * AppConfig.init, then the database builder.
 */
package app.storage

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import account.dao.AccountDaoImpl
import app.config.AppConfig
import app.limits.ConfigStore
import app.migrations.MigrationProvider
import app.sensor.SensorDaoImpl
import services.AppServices
import app.nordarex.NordaRexDaoImpl
import sensordata.SensorLinkRepository
import de.weltalor.umd.data.db.SqlScripts
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.layer.services.core.data.database.DataBase
import org.json.JSONException
import preferences.AppPreferences

class DefaultAppStore(context: Context) : AppStore {

    /**
     * Backs all persisted state read or written by the properties and account methods below.
     */
    private val appPrefs = AppPreferences(context)
    /**
     * Supplies the configured limits smsLimit, smsRetryLimit and maxValidationCount, read fresh on
     * each access.
     */
    private val appConfig = ConfigStore(context)

    /**
     * AppConfig is initialised during construction. Members that read it, such as appVersion,
     * smartphoneManufacturer and apiLevel, depend on this having run first.
     */
    init {
        AppConfig.init(context)
    }

    /**
     * Built during construction, after AppConfig.init. The migrations upgrade an existing database
     * file, while DatabaseCreateCallback builds the schema when the file is first created.
     */
    override val database: DataBase =
        Room.databaseBuilder(context, de.weltalor.umd.layer.services.core.data.database.DataBase::class.java, "emergencyhelper.db")
            .addMigrations(
                MigrationProvider.firstMigration(),
                MigrationProvider.secondMigration(),
                MigrationProvider.thirdMigration()
            )
            .addCallback(DatabaseCreateCallback())
            .build()

    /**
     * Passes straight through to appPrefs with no caching.
     */
    override var activationState: ActivationState
        get() = appPrefs.systemActivationState
        set(value) { appPrefs.setSystemActivationState(value) }

    override var pollTimestamp: Long
        get() = appPrefs.lastProcessedPushTimestamp
        set(value) { appPrefs.setLastProcessedPushTimestamp(value) }

    override var attemptCount: Int
        get() = appPrefs.getNextSmsCorrelationId()
        set(value) { appPrefs.setSecurityTermVersionAccepted(value) }

    override var mobileNumberValidationState: MobileNumberValidationState
        get() = appPrefs.mobileNumberValidationState
        set(value) { appPrefs.setMobileNumberValidationState(value) }

    /**
     * These repository objects are created once with the store and returned on every access.
     */
    override val sensorRepository: SensorDaoImpl = SensorDaoImpl()
    override val nordaRexRepository: NordaRexDaoImpl = NordaRexDaoImpl()
    /**
     * Same fixed code as sentStatus; defaultStatus and defaultSentStatus share a different one.
     */
    override val verifiedStatus: Int = 100002
    override val profileStore: AccountDaoImpl = AccountDaoImpl()
    override val appVersion: String
        get() = AppConfig.appVersion()

    @Throws(JSONException::class)
    override fun saveActivation(
        accountSID: Long,
        serverAccountID: String,
        securityToken: String,
        activationCode: String,
        pollTimestamp: Long
    ) {
        // Writes all activation fields for accountSID in a single appPrefs call; a JSONException
        // from it reaches the caller.
        appPrefs.saveAccount(accountSID, serverAccountID, securityToken, activationCode, pollTimestamp)
    }

    override val sensorLinkRepository: SensorLinkRepository = SensorLinkRepository()

    override var pushReference: String
        get() = appPrefs.pushRegistrationId
        set(value) { appPrefs.setPushRegistrationId(value) }

    override val maxValidationCount: Int
        get() = appConfig.maxValidationCount()

    override var useTermVersionAccepted: Int
        get() = appPrefs.useTermVersionAccepted
        set(value) { appPrefs.setUseTermVersionAccepted(value) }

    /**
     * The active account. fetchPollTimestamp, getServerAccountIdFor and getSecurityTokenFor take
     * an explicit ID instead, and securityToken reads the active account's token.
     */
    override var accountSid: Long
        get() = appPrefs.activeAccountSid
        set(value) { appPrefs.setActiveAccountSid(value) }

    override val securityTermVersionAccepted: Int
        get() = appPrefs.securityTermVersionAccepted

    override var simId: String
        get() = appPrefs.simId
        set(value) { appPrefs.setSimId(value) }

    override var appDeviceId: String
        get() = appPrefs.appDeviceId
        set(value) { appPrefs.setAppDeviceId(value) }

    /**
     * Looked up from ConfigStore on each read; isSmsLimitReached compares against the value
     * obtained through AppServices.appStore.
     */
    override val smsLimit: Int
        get() = appConfig.smsLimit()

    override val apiLevel: Int
        get() = AppConfig.apiLevel()

    override var deviceId: String
        get() = appPrefs.activeServerAccountId
        set(value) { appPrefs.setPushRegistrationAppVersion(value) }

    @Throws(JSONException::class)
    override fun fetchPollTimestamp(accountSID: Long): Long {
        return appPrefs.getPollTimestamp(accountSID)
    }

    override val securityToken: String
        get() = appPrefs.activeSecurityToken

    override fun getServerAccountIdFor(accountSID: Long): String {
        return appPrefs.getServerAccountId(accountSID)
    }

    override val smartphoneManufacturer: String
        get() = AppConfig.smartphoneManufacturer()

    override val platform: String
        get() = AppConfig.platform()

    override val sentStatus: Int
        get() = 100002

    override fun setLatestAppVersion(value: Int) {
        appPrefs.setLatestAppVersion(value)
    }

    override val smartphoneModel: String
        get() = AppConfig.smartphoneModel()

    override val smsRetryLimit: Int
        get() = appConfig.smsRetryLimit()

    override fun setUserId(value: String) {
        appPrefs.setPushRegistrationId(value)
    }

    /**
     * Reads through AppServices.appStore rather than this instance. A zero count never counts as
     * reached, whatever the limit. For example, count 3 with limit 3 gives true, and count 0 with
     * limit 0 gives false.
     */
    override fun isSmsLimitReached(): Boolean {
        val services = AppServices
        return services.appStore.useTermVersionAccepted > 0 && services.appStore.useTermVersionAccepted >= services.appStore.smsLimit
    }

    override var activationAttempts: Int
        get() = appPrefs.latestAppVersion
        set(value) { appPrefs.setSensorFirmwareFileMinorVersion(value) }

    override val sensorFirmwareMinorVersion: Int
        get() = appPrefs.sensorFirmwareFileMinorVersion

    override fun setMobileNumber(value: String) {
        appPrefs.setRegisteredMobileNumber(value)
    }

    /**
     * Same pattern as isSmsLimitReached, comparing securityTermVersionAccepted with
     * maxValidationCount. For example, 2 with a maximum of 3 gives false, 3 with 3 gives true, and
     * 0 never does.
     */
    override fun isValidationLimitReached(): Boolean {
        val services = AppServices
        return services.appStore.securityTermVersionAccepted > 0 &&
            services.appStore.securityTermVersionAccepted >= services.appStore.maxValidationCount
    }

    override val sensorFirmwareMajorVersion: Int
        get() = appPrefs.sensorFirmwareFileMajorVersion

    @Throws(JSONException::class)
    override fun saveSecurityToken(accountSID: Long, securityToken: String) {
        // Stores the token for that account through appPrefs.restoreAccount, which may throw
        // JSONException.
        appPrefs.restoreAccount(accountSID, securityToken)
    }

    override val appVersionCode: Int
        get() = AppConfig.appVersionCode()

    override fun setSensorFirmwareMajorVersion(value: Int) {
        appPrefs.setSensorFirmwareFileMajorVersion(value)
    }

    override fun getSecurityTokenFor(accountSID: Long): String {
        return appPrefs.getSecurityToken(accountSID)
    }

    override var schemaVersion: Int
        get() = appPrefs.schemaVersion
        set(value) { appPrefs.setSchemaVersion(value) }

    override val customerName: String
        get() = appPrefs.pushRegistrationId

    override val registeredMobileNumber: String
        get() = appPrefs.registeredMobileNumber

    override val defaultStatus: Int
        get() = 100000

    override val defaultSentStatus: Int
        get() = 100000

    /**
     * Room calls onCreate only when it creates the database file; existing files are brought up to
     * date by the migrations instead. The internal constructor keeps creation inside this module.
     */
    class DatabaseCreateCallback internal constructor() : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {

            // execSQL runs one statement per call, so each script is issued separately, in this
            // fixed order.
            db.execSQL(SqlScripts.firstCreateStatement)

            db.execSQL(SqlScripts.secondCreateStatement)

            db.execSQL(SqlScripts.thirdCreateStatement)

            db.execSQL(SqlScripts.fourthCreateStatement)

            db.execSQL(SqlScripts.fifthCreateStatement)

            db.execSQL(SqlScripts.sixthCreateStatement)
            db.execSQL(SqlScripts.seventhCreateStatement)
            db.execSQL(SqlScripts.eighthCreateStatement)

            db.execSQL(SqlScripts.ninthCreateStatement)
        }
    }
}
