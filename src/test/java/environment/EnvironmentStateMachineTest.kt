/*
 * Exercises the EnvironmentStateMachine singleton: posting an event sets its bit in the overall
 * state and clears the opposing sensor bits. Observers receive a Message only for events they
 * registered for and only while registered; its obj is an EventMessage and its data holds the
 * posted bundle together with the overall state.
 */
package environment

import android.os.Bundle
import android.os.Message
import org.robolectric.RuntimeEnvironment
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.util.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvironmentStateMachineTest {
    private val context = RuntimeEnvironment.getApplication()
    private val machine = EnvironmentStateMachine.getInstance()

    @Test
    fun eventReplacesItsOppositeStatesAndReachesOnlyItsObservers() {
        val received = mutableListOf<Message>()
        val observer = Observer { _, message -> received.add(message as Message) }
        // The observer is registered only for SENSOR_DISCONNECTED.
        machine.register(observer, EnvironmentStateEvent.SENSOR_DISCONNECTED)

        // Reaches no observer, but sets its bit until the next sensor event replaces it.
        machine.postEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING)
        machine.postEvent(context, Bundle().apply { putString("key", "value") }, EnvironmentStateEvent.SENSOR_DISCONNECTED)
        machine.unregister(observer)
        // After unregistering, this post still updates the state but notifies nobody, so one
        // message is received in all.
        machine.postEvent(context, EnvironmentStateEvent.SENSOR_DISCONNECTED)

        val state = machine.state
        assertTrue(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_DISCONNECTED))
        assertFalse(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING))
        // CONNECTED and MESSAGE are asserted clear as well, as opposites of DISCONNECTED.
        assertFalse(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_CONNECTED))
        assertFalse(EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_MESSAGE))

        assertEquals(1, received.size)
        assertEquals(EnvironmentStateEvent.SENSOR_DISCONNECTED, (received[0].obj as EventMessage).event)
        assertEquals("value", received[0].data.getString("key"))
        // The posted bundle's entries and the OverallState long share the message's data. The
        // value equals the final state, so repeating DISCONNECTED left the bits unchanged.
        assertEquals(state, received[0].data.getLong("OverallState"))
    }
}
