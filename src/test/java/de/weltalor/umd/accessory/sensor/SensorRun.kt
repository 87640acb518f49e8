package de.weltalor.umd.accessory.sensor

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import app.sensor.Sensor
import de.weltalor.umd.layer.model.database.sensor.SensorState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overview.RegisteredStart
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

    /** Registers A1B2C3 and ends its function test positive, as RegisteredStart does; returns its sid. */
    fun registeredAccount(): Long {
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        return AppServices.appStore.profileStore.getAccountByAccountId("A1B2C3").sid
    }

    /** The stand-in's sensor as the app stores it for the account, with an older firmware (9.5), registered; returns its sid. */
    fun storedSensor(accountSid: Long): Long =
        AppServices.appStore.sensorRepository.insert(Sensor(0, accountSid, 5L, "2", "9", "5", "1", SensorState.VALID, MAC, true))

    fun sensor(): SensorStandIn =
        SensorStandIn(MAC, context.resources.openRawResource(de.weltalor.umd.R.raw.umd_firmware).use { it.readBytes() })

    /**
     * The adapter switched on as the platform reports it (airplane mode is off and the SIM ready from
     * the start), then [beforeFix] and a GPS fix in Munich, the last state the scan waits for.
     */
    fun allowScan(beforeFix: () -> Unit = {}) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        shadowOf(Looper.getMainLooper()).idle()
        beforeFix()
        RegisteredStart.at(48.137, 11.575)
    }

    /** The stand-in's sensor connected to a registered account through the app's own scan. */
    fun connectedSensor(): SensorStandIn {
        registeredAccount()
        val sensor = sensor()
        allowScan()
        sensor.advertise()
        assertEquals(1, sensor.next().type)
        await("sensor connected") { isSet(EnvironmentStateEvent.SENSOR_CONNECTED) }
        return sensor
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
