/*
 * Checks that the state machine's view of the platform follows the phone as Robolectric presents
 * it: the state read at the app's start, then updates from the Bluetooth and SIM broadcasts and
 * the event posted when an account is registered. set() returns those of the given events that are
 * set, in the given order, so comparing it with its own input asserts that all of them are set.
 * broadcast() idles the main looper after sending, so the app's receivers have run before anything
 * is checked.
 */
package environment

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.telephony.TelephonyManager
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateEvent.AIRPLANE_MODE_DISABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.BLUETOOTH_DISABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.BLUETOOTH_ENABLED
import de.weltalor.umd.statehandler.EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE
import de.weltalor.umd.statehandler.EnvironmentStateEvent.SIM_VALID
import de.weltalor.umd.statehandler.EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE
import de.weltalor.umd.statehandler.EnvironmentStateEvent.TELEPHONE_NETWORK_NOT_AVAILABLE
import de.weltalor.umd.accessory.sensor.SensorRun
import java.util.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformStatesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Filters in argument order, so a mismatch shows exactly which events are missing.
     */
    private fun set(vararg events: EnvironmentStateEvent) =
        events.filter { EnvironmentStateEvent.isSet(EnvironmentStateMachine.getInstance().state, it) }

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun adapter(on: Boolean) {
        // The shadow adapter is switched first, so a receiver that reads the adapter agrees with
        // the broadcast's EXTRA_STATE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
    }

    @Test
    fun theStartReadsThePlatformAndItsBroadcastsAndTheFunctionTestPostTheChanges() {
        // Robolectric's phone at the start: adapter off, no airplane mode, SIM ready, no network yet
        val start = listOf(BLUETOOTH_DISABLED, AIRPLANE_MODE_DISABLED, SIM_VALID, TELEPHONE_NETWORK_NOT_AVAILABLE, APP_UPDATE_IS_NOT_REQUIRED)
        assertEquals(start, set(*start.toTypedArray()))

        adapter(on = true)
        // The operator is set before the SIM broadcast, so the network reads as available when
        // that broadcast makes the app look again.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkOperator("26201")
        // Only the action is sent; the receiver reads the SIM and network from the telephony
        // shadow.
        broadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        val posted = mutableListOf<EnvironmentStateEvent>()
        val observer = Observer { _, message -> posted.add(((message as Message).obj as EventMessage).event) }
        // Registered only for CURRENT_USER_IS_ACTIVE, so other events posted meanwhile are not
        // collected.
        EnvironmentStateMachine.getInstance().register(observer, CURRENT_USER_IS_ACTIVE)
        SensorRun.registeredAccount()
        EnvironmentStateMachine.getInstance().unregister(observer)
        // Exactly one post of that event during registeredAccount.
        assertEquals(listOf(CURRENT_USER_IS_ACTIVE), posted)
        val ready = listOf(BLUETOOTH_ENABLED, AIRPLANE_MODE_DISABLED, SIM_VALID, TELEPHONE_NETWORK_AVAILABLE, APP_UPDATE_IS_NOT_REQUIRED, CURRENT_USER_IS_ACTIVE)
        assertEquals(ready, set(*ready.toTypedArray()))

        adapter(on = false)
        // Of the pair, only DISABLED is set again once the adapter is off.
        assertEquals(listOf(BLUETOOTH_DISABLED), set(BLUETOOTH_ENABLED, BLUETOOTH_DISABLED))
    }
}
