/*
 * Checks two paths from the app to the backend under Robolectric. A new push token given to the
 * push listener must reach the server as the account's push reference. A saved sensor must, once
 * registration starts, be flagged in the local repository and be known to the server. Each test
 * registers "A1B2C3" first and then waits with Backend.await instead of asserting at once.
 */
package sensor

import app.di.ServiceLocator
import app.sensor.Sensor
import backend.Backend
import com.google.firebase.messaging.FirebaseMessaging
import de.weltalor.umd.layer.model.database.sensor.SensorState
import de.weltalor.umd.layer.services.os.push.FCMPushListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class PushAndSensorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = AppServices.appStore

    @Test
    fun newPushTokenSendsThePushReference() {
        Backend.register("A1B2C3", "K7M2P9QX")
        FirebaseMessaging.getInstance().deleteToken()
        val token = FirebaseMessaging.getInstance().token.result
        Robolectric.buildService(FCMPushListener::class.java).create().get().onNewToken(token)
        Backend.await { Backend.server.pushReferenceOf("A1B2C3") == token }
    }

    @Test
    fun sensorIsRegisteredWithTheBackendAndMarkedRegistered() {
        Backend.register("A1B2C3", "K7M2P9QX")
        // The sid is the local key of the account that registration left in the profile store; the
        // sensor calls below are keyed by it, not by the account ID.
        val sid = store.profileStore.getAccountByAccountId("A1B2C3").sid
        val sensor = Sensor(0L, sid, System.currentTimeMillis(), "2", "1", "15", "3", SensorState.VALID, "00:11:22:33:44:55", false)
        val sensors = ServiceLocator.sensorProcessListener
        sensors.saveSensor(context, sid, sensor)
        assertTrue(sensors.hasSensors(sid))
        sensors.startSensorRegistration(context, sid, sensor)
        // The test waits until the local record is flagged, then checks the server. The last
        // assertion shows that registration does not remove the saved sensor.
        Backend.await { store.sensorRepository.findByAccountSid(sid).registeredInBackend }
        // The last constructor argument "00:11:22:33:44:55" is the ID the server must now know for
        // this account.
        assertTrue(Backend.server.isSensorRegistered("A1B2C3", "00:11:22:33:44:55"))
        assertTrue(sensors.hasSensors(sid))
    }
}
