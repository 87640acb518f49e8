/*
 * Declares the app's single storage access point: a database and DAO instances, persisted
 * activation, account and push state, configured limits, status codes, and device and app
 * metadata. Properties such as accountSid and securityToken refer to the active account, while
 * methods taking an accountSID look up that specific account. Methods marked with JSONException
 * let errors from the underlying storage reach the caller.
 */
package app.storage

import account.dao.AccountDaoImpl
import app.sensor.SensorDaoImpl
import app.nordarex.NordaRexDaoImpl
import sensordata.SensorLinkRepository
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.layer.services.core.data.database.DataBase
import org.json.JSONException

interface AppStore {
    val database: DataBase
    var activationState: ActivationState
    var pollTimestamp: Long
    var attemptCount: Int
    var mobileNumberValidationState: MobileNumberValidationState
    val sensorRepository: SensorDaoImpl
    val nordaRexRepository: NordaRexDaoImpl
    val verifiedStatus: Int
    val profileStore: AccountDaoImpl
    val appVersion: String

    /**
     * Stores one account's IDs, token, activation code and poll timestamp together under
     * accountSID.
     */
    @Throws(JSONException::class)
    fun saveActivation(
        accountSID: Long,
        serverAccountID: String,
        securityToken: String,
        activationCode: String,
        pollTimestamp: Long
    )

    val sensorLinkRepository: SensorLinkRepository
    var pushReference: String
    val maxValidationCount: Int
    var useTermVersionAccepted: Int
    /**
     * ID of the currently active account; the per-account methods take the ID explicitly instead
     * of reading this.
     */
    var accountSid: Long
    val securityTermVersionAccepted: Int
    var simId: String
    var appDeviceId: String
    val smsLimit: Int
    val apiLevel: Int
    var deviceId: String
    @Throws(JSONException::class)
    fun fetchPollTimestamp(accountSID: Long): Long
    val securityToken: String
    fun getServerAccountIdFor(accountSID: Long): String
    val smartphoneManufacturer: String
    val platform: String
    val sentStatus: Int
    fun setLatestAppVersion(value: Int)
    val smartphoneModel: String
    val smsRetryLimit: Int
    fun setUserId(value: String)
    fun isSmsLimitReached(): Boolean
    var activationAttempts: Int
    val sensorFirmwareMinorVersion: Int
    fun setMobileNumber(value: String)
    fun isValidationLimitReached(): Boolean
    val sensorFirmwareMajorVersion: Int
    @Throws(JSONException::class)
    fun saveSecurityToken(accountSID: Long, securityToken: String)
    val appVersionCode: Int
    fun setSensorFirmwareMajorVersion(value: Int)
    fun getSecurityTokenFor(accountSID: Long): String
    var schemaVersion: Int
    val customerName: String
    val registeredMobileNumber: String
    val defaultStatus: Int
    val defaultSentStatus: Int
}
