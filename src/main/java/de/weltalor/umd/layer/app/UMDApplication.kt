package de.weltalor.umd.layer.app

import android.app.Application
import android.content.Context
import app.limits.ConfigStore
import country.PolygonCodes
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import environment.PlatformStateReceiver
import geo.PolygonLoader
import java.lang.ref.WeakReference
import migration.SharedPreferencesMigration
import services.AppServices

/**
 * The application: creates the services, moves legacy preferences into the store once, sets the
 * state machine's starting state and has the platform's changes posted.
 */
class UMDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = WeakReference(applicationContext)
        appConfig = ConfigStore(this)
        AppServices.init(this)
        SharedPreferencesMigration.migrateIfNeeded(this)
        val validated = AppServices.appStore.mobileNumberValidationState.clearValidationFlag() == MobileNumberValidationState.VERIFIED
        EnvironmentStateMachine.getInstance().initialize(this,
            if (validated) EnvironmentStateEvent.PHONE_NUMBER_VALIDATED else EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED,
            *PlatformStateReceiver.currentStates(this))
        registerReceiver(PlatformStateReceiver(), PlatformStateReceiver.changes)
        PolygonLoader(this).execute(PolygonCodes.countryCodes.keys.toList())
        AccessoryCommunicationManager.getInstance().initialize(this)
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
        }

        fun onActivityPaused() {
            resumedActivities--
        }

        /** True while a screen of the app is in front. */
        fun shouldKeepListening(): Boolean = resumedActivities > 0
    }
}
