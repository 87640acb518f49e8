/*
 * Posts the account-switched notification through the service locator's sender. It then reads the
 * notification back from the shadowed NotificationManager and checks its channel and title.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import app.di.ServiceLocator
import de.weltalor.umd.R
import de.weltalor.umd.layer.services.os.notifications.NotificationChannelType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationSenderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun accountSwitchedNotificationIsPostedOnTheDefaultChannel() {
        // as the Bluetooth scan tells of a sensor that belongs to another of the phone's accounts
        val title = context.getString(R.string.account_switched_header)
        ServiceLocator.notificationSender.showNotification(context, title, context.getString(R.string.account_switched_sensor_connected, "B-AB1234"))
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(NotificationChannelType.DEFAULT.id, posted.channelId)
        // The title is carried in the notification's extras under EXTRA_TITLE.
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE))
    }
}
