/*
 * Stores app state in two SharedPreferences files opened through the platform prefs provider: an
 * environment file with device, account, terms, push, firmware and activation values, and a
 * settings file that holds only the stop-scan-after-connect option. Data for one account sits
 * under the key "AccountSID=<sid>" as a JSON object with ServerAccountID, SecurityToken,
 * ActivationCode and PollTimestamp. saveAccount writes that object whole, while the getters read
 * single fields from it; the active-account getters first resolve the sid from ActiveAccountSID.
 * Every setter uses commit, so the value is on disk when it returns. Keys never written read back
 * as fixed defaults: an empty string, -1 or 0.
 */
package preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import org.json.JSONObject
import app.platform.Platform

/**
 * This class manages application-related UMD preferences.
 * It provides getter methods for preference value properties and setter methods to change their values.
 */
@SuppressLint("ApplySharedPref")
class AppPreferences(context: Context) {
    /**
     * environmentPrefs receives every value except the scan setting, and settingsPrefs only that
     * setting.
     */
    private val environmentPrefs: SharedPreferences
    private val settingsPrefs: SharedPreferences

    init {
        val prefsProvider = Platform.getPrefsProvider()
        this.environmentPrefs = prefsProvider.openPrefs(context, "de.weltalor.umd.ENVIRONMENT")
        this.settingsPrefs = prefsProvider.openPrefs(context, "de.weltalor.umd.SETTINGS")
    }

    /**
     * Empty until setAppDeviceId runs; the default is non-null, so the !! only satisfies Kotlin
     * typing.
     */
    val appDeviceId: String
        get() = this.environmentPrefs.getString("AppDeviceID", "")!!

    /**
     * -1 when no active account was stored, so the account getters below then look up the key
     * "AccountSID=-1".
     */
    val activeAccountSid: Long
        get() = this.environmentPrefs.getLong("ActiveAccountSID", -1L)

    /**
     * Resolves the active sid, then reads that account's JSON; returns an empty string when no
     * record exists. With org.json, a stored record lacking ServerAccountID throws JSONException.
     */
    val activeServerAccountId: String
        get() {
            val activeAccountId = this.activeAccountSid
            var serverAccountId = ""
            val accountData = this.environmentPrefs.getString("AccountSID=$activeAccountId", "")!!

            if (accountData.isNotBlank()) {
                serverAccountId = JSONObject(accountData).getString("ServerAccountID")
            }

            return serverAccountId
        }

    /**
     * Same lookup as activeServerAccountId, reading ActivationCode instead.
     */
    val activeActivationCode: String
        get() {
            val activeAccountId = this.activeAccountSid
            var activationCode = ""
            val accountData = this.environmentPrefs.getString("AccountSID=$activeAccountId", "")!!

            if (accountData.isNotBlank()) {
                activationCode = JSONObject(accountData).getString("ActivationCode")
            }

            return activationCode
        }

    /**
     * Same lookup again, reading SecurityToken.
     */
    val activeSecurityToken: String
        get() {
            val activeAccountId = this.activeAccountSid
            var securityToken = ""
            val accountData = this.environmentPrefs.getString("AccountSID=$activeAccountId", "")!!

            if (accountData.isNotBlank()) {
                securityToken = JSONObject(accountData).getString("SecurityToken")
            }

            return securityToken
        }

    val pushRegistrationId: String
        get() = this.environmentPrefs.getString("PushRegistrationID", "")!!

    val registeredMobileNumber: String
        get() = this.environmentPrefs.getString("RegisteredMobileNumber", "")!!

    /**
     * -1 until setSecurityTermVersionAccepted runs; useTermVersionAccepted and latestAppVersion
     * use the same default.
     */
    val securityTermVersionAccepted: Int
        get() = this.environmentPrefs.getInt("SecurityTermVersionAccepted", -1)

    /**
     * 0 until setLastProcessedPushTimestamp runs.
     */
    val lastProcessedPushTimestamp: Long
        get() = this.environmentPrefs.getLong("LastProcessedPushMessageTimestamp", 0)

    /**
     * -1 until setSchemaVersion runs.
     */
    val schemaVersion: Int
        get() = this.environmentPrefs.getInt("SchemaVersion", -1)

    /**
     * Major and minor firmware file versions both read 0 until they are set.
     */
    val sensorFirmwareFileMajorVersion: Int
        get() = this.environmentPrefs.getInt("SensorFirmwareFileMajorVersion", 0)

    val sensorFirmwareFileMinorVersion: Int
        get() = this.environmentPrefs.getInt("SensorFirmwareFileMinorVersion", 0)

    val useTermVersionAccepted: Int
        get() = this.environmentPrefs.getInt("UseTermVersionAccepted", -1)

    val latestAppVersion: Int
        get() = this.environmentPrefs.getInt("LatestAppVersion", -1)

    /**
     * An unset state reads as the id of ActivationState.INITIAL; mapping the stored int back is
     * left to ActivationState.fromId.
     */
    val systemActivationState: ActivationState
        get() = ActivationState.fromId(
            this.environmentPrefs.getInt(
                "SystemActivationState",
                ActivationState.INITIAL.id
            )
        )

    /**
     * An unset state reads as the id of MobileNumberValidationState.UNKNOWN, mapped back by
     * fromId.
     */
    val mobileNumberValidationState: MobileNumberValidationState
        get() = MobileNumberValidationState.fromId(
            this.environmentPrefs.getInt(
                "MobileNumberValidationState",
                MobileNumberValidationState.UNKNOWN.id
            )
        )

    val simId: String
        get() = this.environmentPrefs.getString("SimID", "")!!

    fun setAppDeviceId(appDeviceID: String) {
        this.environmentPrefs.edit().putString("AppDeviceID", appDeviceID).commit()
    }

    @Suppress("unused")
    fun setActiveAccountSid(activeAccountSid: Long) {
        this.environmentPrefs.edit().putLong("ActiveAccountSID", activeAccountSid).commit()
    }

    /**
     * Same lookup as activeServerAccountId, but for an explicit sid rather than the active one.
     */
    fun getServerAccountId(accountSid: Long): String {
        var serverAccountId = ""
        val accountData = this.environmentPrefs.getString("AccountSID=$accountSid", "")!!

        if (accountData.isNotBlank()) {
            serverAccountId = JSONObject(accountData).getString("ServerAccountID")
        }

        return serverAccountId
    }

    fun getSecurityToken(accountSid: Long): String {
        var securityToken = ""
        val accountData = this.environmentPrefs.getString("AccountSID=$accountSid", "")!!

        if (accountData.isNotBlank()) {
            securityToken = JSONObject(accountData).getString("SecurityToken")
        }

        return securityToken
    }

    /**
     * Replaces only the security token of an existing record and rewrites the other three fields
     * as read; when no record exists for the sid, nothing is written.
     */
    @Suppress("unused")
    fun restoreAccount(accountSid: Long, securityToken: String) {
        val accountData = this.environmentPrefs.getString("AccountSID=$accountSid", "")!!

        if (accountData.isNotBlank()) {
            val jsonAccountData = JSONObject(accountData)
            val serverAccountId: String = jsonAccountData.getString("ServerAccountID")
            val activationCode: String = jsonAccountData.getString("ActivationCode")
            val pollTimestamp: Long = jsonAccountData.getLong("PollTimestamp")

            this.saveAccount(
                accountSid,
                serverAccountId,
                securityToken,
                activationCode,
                pollTimestamp
            )
        }
    }

    /**
     * Overwrites the whole record for the sid, with no merge of old fields, and leaves
     * ActiveAccountSID untouched, so saving an account does not make it the active one.
     */
    fun saveAccount(
        accountSid: Long,
        serverAccountId: String,
        securityToken: String,
        activationCode: String,
        pollTimestamp: Long
    ) {
        val jsonAccountData: JSONObject = JSONObject()
            .put("ServerAccountID", serverAccountId)
            .put("SecurityToken", securityToken)
            .put("ActivationCode", activationCode)
            .put("PollTimestamp", pollTimestamp)

        this.environmentPrefs.edit().putString("AccountSID=$accountSid", jsonAccountData.toString())
            .commit()
    }

    /**
     * 0 when the sid has no record.
     */
    fun getPollTimestamp(accountSid: Long): Long {
        var pollTimestamp: Long = 0
        val accountData = this.environmentPrefs.getString("AccountSID=$accountSid", "")!!

        if (accountData.isNotBlank()) {
            val jsonAccountData = JSONObject(accountData)
            pollTimestamp = jsonAccountData.getLong("PollTimestamp")
        }

        return pollTimestamp
    }

    fun setSecurityTermVersionAccepted(securityTermVersionAccepted: Int) {
        this.environmentPrefs.edit()
            .putInt("SecurityTermVersionAccepted", securityTermVersionAccepted).commit()
    }

    @Suppress("unused")
    fun setLastProcessedPushTimestamp(lastProcessedPushTimestamp: Long) {
        this.environmentPrefs.edit()
            .putLong("LastProcessedPushMessageTimestamp", lastProcessedPushTimestamp).commit()
    }

    fun setSchemaVersion(schemaVersion: Int) {
        this.environmentPrefs.edit().putInt("SchemaVersion", schemaVersion).commit()
    }

    fun setSensorFirmwareFileMajorVersion(sensorFirmwareFileMajorVersion: Int) {
        this.environmentPrefs.edit()
            .putInt("SensorFirmwareFileMajorVersion", sensorFirmwareFileMajorVersion).commit()
    }

    fun setSensorFirmwareFileMinorVersion(sensorFirmwareFileMinorVersion: Int) {
        this.environmentPrefs.edit()
            .putInt("SensorFirmwareFileMinorVersion", sensorFirmwareFileMinorVersion).commit()
    }

    fun setUseTermVersionAccepted(useTermVersionAccepted: Int) {
        this.environmentPrefs.edit().putInt("UseTermVersionAccepted", useTermVersionAccepted)
            .commit()
    }

    fun setLatestAppVersion(latestAppVersion: Int) {
        this.environmentPrefs.edit().putInt("LatestAppVersion", latestAppVersion).commit()
    }

    fun setSystemActivationState(activationState: ActivationState) {
        this.environmentPrefs.edit()
            .putInt("SystemActivationState", activationState.id).commit()
    }

    fun setMobileNumberValidationState(mobileNumberValidationState: MobileNumberValidationState) {
        this.environmentPrefs.edit()
            .putInt("MobileNumberValidationState", mobileNumberValidationState.id).commit()
    }

    fun setRegisteredMobileNumber(phoneNumber: String) {
        this.environmentPrefs.edit()
            .putString("RegisteredMobileNumber", phoneNumber).commit()
    }

    fun setSimId(simID: String) {
        this.environmentPrefs.edit().putString("SimID", simID).commit()
    }

    /**
     * Returns the stored counter and stores its successor modulo 255, so ids cycle through 0 to
     * 254. Example: a stored 254 returns 254 and stores 0; a fresh install returns 0 and stores 1.
     */
    fun getNextSmsCorrelationId(): Int {
        val id = this.environmentPrefs.getInt("NextSmsCorrelationID", 0)
        val nextId = (id + 1) % 255

        this.environmentPrefs.edit().putInt("NextSmsCorrelationID", nextId).commit()
        return id
    }

    fun setPushRegistrationId(pushRegistrationID: String) {
        this.environmentPrefs.edit().putString("PushRegistrationID", pushRegistrationID).commit()
    }

    @Suppress("unused")
    fun setPushRegistrationAppVersion(pushRegistrationAppVersion: String) {
        this.environmentPrefs.edit()
            .putString("PushRegistrationAppVersion", pushRegistrationAppVersion).commit()
    }

    /**
     * The user's setting: stop the sensor scan once a sensor is connected. On until the user turns
     * it off.
     */
    fun isStopScanAfterConnect(): Boolean = this.settingsPrefs.getBoolean("StopScanAfterConnect", true)

    /**
     * Writes to the settings file, which isStopScanAfterConnect reads with a default of true.
     */
    fun setStopScanAfterConnect(stopScanAfterConnect: Boolean) {
        this.settingsPrefs.edit().putBoolean("StopScanAfterConnect", stopScanAfterConnect).commit()
    }
}
