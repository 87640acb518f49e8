/*
 * Checks which implementation Platform hands out for each OS service at the SDK level the tests
 * run at. It also checks that the push reference provider answers every request with the same
 * UUID-shaped token.
 */
package app.platform

import android.os.Looper
import app.bluetooth.BluetoothOsServiceApi27
import app.phone.PhoneOsApi28
import app.prefs.SharedPrefsProvider
import app.push.firebase.FirebasePushService
import app.push.firebase.PushReferenceCallback
import notifications.SystemNotificationFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import permission.check.PermissionCheckerApi23
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    @Test
    fun sdk35GetsTheImplementationsOfTheHighestLevels() {
        assertTrue(Platform.getBluetoothService() is BluetoothOsServiceApi27)
        assertTrue(Platform.getNotifier() is SystemNotificationFactory)
        assertTrue(Platform.getPermissionChecker() is PermissionCheckerApi23)
        assertTrue(Platform.getPhoneInfo() is PhoneOsApi28)
        assertTrue(Platform.getPushReferenceProvider() is FirebasePushService)
        assertTrue(Platform.getPrefsProvider() is SharedPrefsProvider)
    }

    @Test
    fun pushReferenceIsTheProcessTokenOnEveryRequest() {
        val references = mutableListOf<String>()
        val callback = object : PushReferenceCallback {
            override fun onPushReference(pushReference: String) { references.add(pushReference) }
        }
        // Two requests go to the same provider; their answers arrive only after the main looper is
        // idled.
        Platform.getPushReferenceProvider().requestPushReference(RuntimeEnvironment.getApplication(), callback)
        Platform.getPushReferenceProvider().requestPushReference(RuntimeEnvironment.getApplication(), callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, references.size)
        // UUID.fromString throws on a string that is not shaped like a UUID, so this line is the
        // format check.
        UUID.fromString(references[0])
        // Both requests must get the same token.
        assertEquals(references[0], references[1])
    }
}
