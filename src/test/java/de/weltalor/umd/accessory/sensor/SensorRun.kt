package de.weltalor.umd.accessory.sensor

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.di.ServiceLocator
import app.sensor.Sensor
import backend.Backend
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.sensor.SensorState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.AppServices
import stubs.sensor.SensorStandIn

/**
 * What each sensor test starts from: the app started by Robolectric (its scan thread waits), the
 * Bluetooth adapter on, a registered and active account, and the sensor stand-in.
 */
object SensorRun {
    const val MAC = "C0:FF:EE:00:00:01"
    val context get() = RuntimeEnvironment.getApplication()
    val machine: EnvironmentStateMachine get() = EnvironmentStateMachine.getInstance()

    /** Registers A1B2C3 as the registration screen does and activates it as the function test does; returns its sid. */
    fun registeredAccount(): Long {
        Backend.register("A1B2C3", "K7M2P9QX")
        val sid = AppServices.appStore.profileStore.getAccountByAccountId("A1B2C3").sid
        ServiceLocator.notifier.setAccountState(sid, AccountState.ACTIVE)
        return sid
    }

    /** The stand-in's sensor as the app stores it for the account: firmware 9.5, registered; returns its sid. */
    fun storedSensor(accountSid: Long): Long =
        AppServices.appStore.policyRepository.insert(Sensor(0, accountSid, 5L, "2", "9", "5", "1", SensorState.VALID, MAC, true))

    fun sensor(): SensorStandIn =
        SensorStandIn(MAC, context.resources.openRawResource(de.weltalor.umd.R.raw.umd_firmware).use { it.readBytes() })

    /**
     * The adapter on, and the states the platform's monitors and the earlier jobs post: no airplane
     * mode, Bluetooth on, a valid SIM, no app update, home country, number validated, user active.
     */
    fun allowScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        machine.postEvent(context, EnvironmentStateEvent.AIRPLANE_MODE_DISABLED, EnvironmentStateEvent.BLUETOOTH_ENABLED,
            EnvironmentStateEvent.SIM_VALID, EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED, EnvironmentStateEvent.NATIONAL_POSITION,
            EnvironmentStateEvent.PHONE_NUMBER_VALIDATED, EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE,
            EnvironmentStateEvent.START_SENSOR_SCANNING)
    }

    fun isSet(event: EnvironmentStateEvent) = EnvironmentStateEvent.isSet(machine.state, event)

    /** Idles the main looper until done() holds; at most ten seconds. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }
}
