/*
 * Connects a sensor and sets the activation state to awaiting a function test result. It then
 * delivers a FUNCTIONAL_TEST_RESULT push with result "false" straight to a newly created
 * FCMPushListener. The sensor must then drop its connection, and the state machine must set
 * SENSOR_DISCONNECTED.
 */
package de.weltalor.umd.accessory.sensor

import com.google.firebase.messaging.RemoteMessage
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.services.os.push.FCMPushListener
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class FunctionTestPushTest {

    @Test
    fun aNegativeResultByPushDisconnectsTheSensor() {
        val sensor = SensorRun.connectedSensor()

        // a new function test awaits its result, which the backend pushes
        AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_AWAITING_RESULT
        // The push content is passed as the message's data map, and all of its values are strings.
        Robolectric.buildService(FCMPushListener::class.java).create().get().onMessageReceived(RemoteMessage(
            mapOf("code" to "FUNCTIONAL_TEST_RESULT", "accountId" to "A1B2C3", "result" to "false", "timestamp" to "5")))
        // Both conditions must hold together within the wait.
        await("sensor disconnected") { !sensor.isConnected() && isSet(EnvironmentStateEvent.SENSOR_DISCONNECTED) }
    }
}
