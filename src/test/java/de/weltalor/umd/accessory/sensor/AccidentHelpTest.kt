/*
 * With a connected sensor at a home position, checks that the accident help button is shown.
 * Tapping it must place the breakdown call and record one BREAKDOWN event both locally and on the
 * backend. Moving abroad must then disconnect the sensor and hide the button.
 */
package de.weltalor.umd.accessory.sensor

import android.view.View
import backend.Backend
import de.weltalor.umd.R
import de.weltalor.umd.accessory.sensor.SensorRun.context
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.util.EventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import overview.RegisteredStart

@RunWith(RobolectricTestRunner::class)
class AccidentHelpTest {

    @Test
    fun accidentHelpIsOfferedWhileTheSensorIsConnectedAtHome() {
        SensorRun.connectedSensor()
        val overview = RegisteredStart.overview()
        val button = overview.get().findViewById<View>(R.id.accident_help)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        assertEquals(context.getString(R.string.breakdown_call_number), RegisteredStart.placedCall())
        // Exactly one local emergency event of the breakdown type must exist.
        assertEquals(1, UmdDbQueries.getEmergencyEvents(context).count { it.eventContextId == EventType.BREAKDOWN })
        // The upload is asynchronous, so this waits until the server lists the event for the
        // account.
        Backend.await { Backend.server.emergencyEvents().any { it.accountId() == "A1B2C3" && it.eventType() == EventType.BREAKDOWN.name } }

        // abroad the app drops the sensor, and with it the accident help
        RegisteredStart.at(48.857, 2.352)
        SensorRun.await("sensor disconnected") { SensorRun.isSet(EnvironmentStateEvent.SENSOR_DISCONNECTED) }
        // This is checked on the same view, so the overview must update it in place.
        assertEquals(View.GONE, button.visibility)
        overview.pause().stop().destroy()
    }
}
