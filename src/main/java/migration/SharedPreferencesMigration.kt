/*
 * Moves data from an older SharedPreferences layout into the app store once, when the stored
 * schema version is 1 or lower. migrateIfNeeded blocks re-entry and checks the version, and
 * migrate does the copying. migrate drops the old settings entry and copies each known key from
 * the app-specific preferences into the store. It then saves an activation for every user found in
 * the embedded JSON, clears the old preferences and records schema version 2. Keys missing from
 * the old data are skipped or mapped to default states.
 */
package migration

import android.content.Context
import logging.Logger
import app.platform.Platform
import services.AppServices
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import org.json.JSONObject

/**
 * Migration for SharedPreferences according to new and old version.
 */
object SharedPreferencesMigration {
    /**
     * Set while a migration is in progress so that a nested call to migrateIfNeeded returns at
     * once instead of migrating twice.
     */
    private var migrationRunning = false

    fun migrateIfNeeded(context: Context) {
        if (migrationRunning) {
            return
        }

        migrationRunning = true

        // Versions 1 and below pass both checks and migrate; for example, version 2 fails the
        // first check and nothing runs.
        val version = AppServices.appStore.schemaVersion
        if (version < 2) {
            if (version <= 1) {
                migrate(context)
            }
        }
        migrationRunning = false
    }

    private fun migrate(context: Context) {
        Logger.info("MIGRATE_1_2", "SharedPreferences migration started.")

        // Settings
        val sharedPrefsSettings = Platform.getPrefsProvider().openPrefs(context, "SETTINGS")
        // Null means the old settings key was never written, so there is nothing to remove.
        val settingsJson = sharedPrefsSettings.getString("SETTING_DATA", null)
        if (settingsJson != null) {
            // Parsed only to validate the stored data before it is removed
            val settingsData = JSONObject(settingsJson)

            sharedPrefsSettings.edit().remove("SETTING_DATA").apply()
        }

        // App specific settings
        val environmentSharedPreferences = Platform.getPrefsProvider().openPrefs(context, "de.weltalor.umd")
        // With no old app data, the per-key steps and the clear are skipped, but the version below
        // is still set.
        if (environmentSharedPreferences.all.isNotEmpty()) {
            // -1 is the marker for an absent key, so only values that were really stored are
            // copied; the same holds for the other -1 defaults below.
            val appSensorFirmwareMajorVersion = environmentSharedPreferences.getInt("AppSensorFirmwareMajorVersion", -1)
            if (appSensorFirmwareMajorVersion != -1) {
                AppServices.appStore.setSensorFirmwareMajorVersion(appSensorFirmwareMajorVersion)
            }

            val appSensorFirmwareMinorVersion = environmentSharedPreferences.getInt("AppSensorFirmwareMinorVersion", -1)
            if (appSensorFirmwareMinorVersion != -1) {
                AppServices.appStore.activationAttempts = appSensorFirmwareMinorVersion
            }

            val securityToken = environmentSharedPreferences.getString("SimIdentification", "")!!
            // A blank stored value is treated like a missing one and does not overwrite the store.
            if (!securityToken.isBlank()) {
                AppServices.appStore.simId = securityToken
            }

            val latestAppVersion = environmentSharedPreferences.getInt("LatestAppVersion", -1)
            if (latestAppVersion != -1) {
                AppServices.appStore.setLatestAppVersion(latestAppVersion)
            }

            // Only the presence of the old value matters here; the values written come from the
            // current app resources, not from the stored number.
            val legalAcceptedOfAppVersion = environmentSharedPreferences.getInt("LegalAcceptedOfAppVersion", -1)
            if (legalAcceptedOfAppVersion != -1) {
                AppServices.appStore.useTermVersionAccepted = context.resources.getInteger(R.integer.use_term_version)
                AppServices.appStore.attemptCount = context.resources.getInteger(R.integer.security_term_version)
            }

            val activeUserAccountId = environmentSharedPreferences.getInt("ActiveUserAccountId", -1)
            if (activeUserAccountId != -1) {
                AppServices.appStore.accountSid = activeUserAccountId.toLong()
            }

            // A missing key maps to UNKNOWN through fromId rather than being skipped.
            AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.fromId(environmentSharedPreferences.getInt("PhoneNumberVerified", MobileNumberValidationState.UNKNOWN.id))

            val registeredPhoneNumber = environmentSharedPreferences.getString("RegisteredPhoneNumber", "")!!
            if (registeredPhoneNumber.isNotEmpty()) {
                AppServices.appStore.setMobileNumber(registeredPhoneNumber)
            }

            // A missing key maps to the INITIAL activation state.
            AppServices.appStore.activationState = ActivationState.fromId(environmentSharedPreferences.getInt("SystemActivationState", ActivationState.INITIAL.id))

            // Unlike the keys above, these three are written even when absent, as empty strings.
            val gcmRegistrationId = environmentSharedPreferences.getString("GcmRegistrationId", "")!!
            AppServices.appStore.setUserId(gcmRegistrationId)
            val gcmRegistrationAppVersion = environmentSharedPreferences.getString("GcmRegistrationAppVersion", "")!!
            AppServices.appStore.deviceId = gcmRegistrationAppVersion

            val appDeviceId = environmentSharedPreferences.getString("AppDeviceId", "")!!
            AppServices.appStore.appDeviceId = appDeviceId

            val environmentSettingsJson = environmentSharedPreferences.getString("EnvironmentSettings", null)
            // Read once and passed to every user's activation below; it stays -1 when the key is
            // absent.
            val lastProcessedPushMessageTimestamp = environmentSharedPreferences.getLong("LastProcessedPushMessageTimestamp", -1)
            if (environmentSettingsJson != null) {
                val environmentSettings = JSONObject(environmentSettingsJson)

                if (environmentSettings.has("AllUserData")) {

                    val allUserDataArray = environmentSettings.getJSONArray("AllUserData")
                    for (i in 0 until allUserDataArray.length()) {
                        // Each array entry is itself a JSON string, so it is parsed again into an
                        // object.
                        val userDataJson = allUserDataArray.getString(i)
                        val userData = JSONObject(userDataJson)

                        // getInt and getString throw JSONException if a user entry lacks one of
                        // these fields, which stops the rest of the migration.
                        val userAccountId = userData.getInt("UserAccountId")
                        val serverAccountID = userData.getString("ServerAccountId")
                        val securityToken = userData.getString("SecurityToken")
                        val activationCode = userData.getString("ActivationCode")

                        AppServices.appStore.saveActivation(userAccountId.toLong(), serverAccountID, securityToken, activationCode, lastProcessedPushMessageTimestamp)
                    }
                }
            }

            // Cleared only after every key has been copied, so the old data stays available until
            // the copy is done.
            environmentSharedPreferences.edit().clear().apply()
        }

        // Set last, so later calls to migrateIfNeeded see version 2 and skip the migration.
        AppServices.appStore.schemaVersion = 2

        Logger.info("MIGRATE_1_2", "SharedPreferences migration finished.")
    }
}
