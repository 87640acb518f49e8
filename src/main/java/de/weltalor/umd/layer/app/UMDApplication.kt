package de.weltalor.umd.layer.app

import android.app.Application
import android.content.Context
import app.limits.ConfigStore
import de.weltalor.umd.R
import country.PolygonCodes
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import devicecache.DeviceCacheManager
import environment.EnvironmentStateMachine
import environment.PlatformStateReceiver
import geo.PolygonLoader
import java.lang.ref.WeakReference
import migration.SharedPreferencesMigration
import services.AppServices

/**
 * The application: creates the services, moves legacy preferences into the store once, sets the
 * state machine's starting state, has the platform's changes posted and asks for a position; each
 * screen that comes to the front asks for one again.
 */
class UMDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = WeakReference(applicationContext)
        appConfig = ConfigStore(this)
        AppServices.init(this)
        SharedPreferencesMigration.migrateIfNeeded(this)
        storeCarriedFirmwareVersion()
        val validated = AppServices.appStore.mobileNumberValidationState.clearValidationFlag() == MobileNumberValidationState.VERIFIED
        EnvironmentStateMachine.getInstance().initialize(this,
            if (validated) EnvironmentStateEvent.PHONE_NUMBER_VALIDATED else EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED,
            *PlatformStateReceiver.currentStates(this))
        registerReceiver(PlatformStateReceiver(), PlatformStateReceiver.changes)
        PolygonLoader(this).execute(PolygonCodes.countryCodes.keys.toList())
        AccessoryCommunicationManager.getInstance().initialize(this)
        DeviceCacheManager.getInstance().refresh(this)
        listenForPosition(this)
    }

    /** The version of the firmware image the app carries goes into the store where it holds none or an older one. */
    private fun storeCarriedFirmwareVersion() {
        val store = AppServices.appStore
        val major = resources.getInteger(R.integer.umd_firmware_version_major)
        val minor = resources.getInteger(R.integer.umd_firmware_version_minor)
        if (store.sensorFirmwareMajorVersion < major || store.sensorFirmwareMajorVersion == major && store.sensorFirmwareMinorVersion < minor) {
            store.setSensorFirmwareMajorVersion(major)
            store.activationAttempts = minor
        }
    }

    companion object {
        lateinit var appContext: WeakReference<Context>
            private set

        @JvmStatic
        lateinit var appConfig: ConfigStore
            private set

        private var resumedActivities = 0

        fun onActivityResumed() {
            resumedActivities++
            listenForPosition(appContext.get()!!)
        }

        /** Asks the country detection for fixes for five seconds, as a sensor connection does, once location may be used. */
        private fun listenForPosition(context: Context) {
            if (AppServices.permissionService().hasLocationPermissions(context)) {
                DeviceCacheManager.getInstance().getLocationListener()?.startListening(5000L, 0L)
            }
        }

        fun onActivityPaused() {
            resumedActivities--
        }

        /** True while a screen of the app is in front. */
        fun shouldKeepListening(): Boolean = resumedActivities > 0
    }
}
