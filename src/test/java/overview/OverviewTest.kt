/*
 * Tests the overview screen for a registered account: the state text and information fragment, the
 * emergency call button, and the system state screen. Before each test, startOnARegisteredAccount
 * sets the network country, registers A1B2C3, snapshots the backend's event counts per type and
 * opens the overview through the launcher. Backend checks compare against that snapshot, so events
 * from registration are not counted. close() tears the overview down after every test.
 */
package overview

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import backend.Backend
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.overview.SystemStateActivity
import de.weltalor.umd.util.EventType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.sensor.Sensor
import de.weltalor.umd.layer.model.database.sensor.SensorState
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class OverviewTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<OverviewActivity>
    /**
     * Re-read on every use, so it always refers to the current controller's activity.
     */
    private val overview get() = controller.get()
    private lateinit var before: Map<EventType, Int>

    @Before
    fun startOnARegisteredAccount() {
        // Set before registering, so the app's start reads this country from the network.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        // Taken after registration and before the overview opens, so only requests the overview
        // makes are counted.
        before = EventType.values().associateWith { reported(it) }
        controller = RegisteredStart.overview()
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    private fun text(id: Int) = overview.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        overview.findViewById<View>(id).performClick()
    }

    /**
     * Counts the backend's emergency events for this account whose type name equals the enum's
     * name.
     */
    private fun reported(type: EventType) = Backend.server.emergencyEvents().count { it.accountId() == "A1B2C3" && it.eventType() == type.name }

    /** Waits until the backend stand-in has received this many more requests of the type than before the test. */
    private fun backendGot(type: EventType, count: Int) = Backend.await { reported(type) == before.getValue(type) + count }

    /**
     * The events stored on the device, as opposed to those the backend received.
     */
    private fun storedEvents(type: EventType) = UmdDbQueries.getEmergencyEvents(context).filter { it.eventContextId == type }

    @Test
    fun stateTextAndInformationFollowTheState() {
        // the adapter is off, as the app read it at its start
        assertEquals(context.getString(R.string.system_state_inactive), text(R.id.system_activation_state_text))
        // The fragment's view is itself the TextView that shows the message.
        val information = overview.supportFragmentManager.findFragmentById(R.id.system_information_frame_container)!!
        assertEquals(context.getString(R.string.information_sensor_connection), (information.view as TextView).text)
    }

    @Test
    fun emergencyCallIsStoredDialledAndReported() {
        // Must come before the click, because the number dialled depends on the last location fix.
        RegisteredStart.at(52.52, 13.405)
        click(R.id.emergency_call)
        // placedCall also asserts that this was the only activity started.
        assertEquals(context.getString(R.string.emergency_call_number), RegisteredStart.placedCall())
        assertEquals(1, storedEvents(EventType.EMERGENCY).size)
        // Waits for exactly one more emergency report than before the test.
        backendGot(EventType.EMERGENCY, 1)

        RegisteredStart.at(48.857, 2.352)
        // After the new fix, the button's label changes along with the number it dials.
        assertEquals("112", text(R.id.emergency_call))
        click(R.id.emergency_call)
        assertEquals("112", RegisteredStart.placedCall())
    }

    @Test
    fun systemStateShowsSimAndSensorFirmware() {
        click(R.id.system_activation_state_text)
        // Taken from the overview's shadow, because the activity is built from it by hand below.
        val next = shadowOf(overview).nextStartedActivity
        assertEquals(SystemStateActivity::class.java.name, next.component!!.className)
        // the SIM is ready; the phone then finds a network, which the platform broadcasts with the SIM state
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkOperator("26201")
        // Only the action is sent; the receivers read the SIM and network from the telephony
        // shadow.
        context.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        shadowOf(overview.mainLooper).idle()
        // Built after the broadcast, so the screen reads the SIM state that is already valid.
        val state = Robolectric.buildActivity(SystemStateActivity::class.java, next).setup()
        fun result(id: Int) = state.get().findViewById<TextView>(id).text.toString()
        assertEquals(context.getString(R.string.system_validation_sim_valid), result(R.id.system_state_sim_result))
        // No sensor has been stored for the account yet.
        assertEquals(context.getString(R.string.system_validation_no_sensor_available), result(R.id.system_state_sensor_firmware_result))

        // Stored under the active account's sid, with no firmware version known for it.
        AppServices.appStore.sensorRepository.insert(Sensor(0, AppServices.appStore.accountSid, 5L, "1", "3", "7", "2",
            SensorState.VALID, "00:11:22:33:44:55", true))
        // Pausing and resuming makes the screen read the sensors again.
        state.pause().resume()
        // With a sensor present, the result names the missing firmware version instead of the
        // missing sensor.
        assertEquals(context.getString(R.string.system_validation_no_firmware_version_available), result(R.id.system_state_sensor_firmware_result))
    }
}
