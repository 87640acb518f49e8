/*
 * Implements the show and cancel parts of Notifier by delegating to a NotificationManagerCompat,
 * obtained fresh from the given Context on each call. createBuilder is left for subclasses to
 * supply.
 */
package app.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

abstract class AbstractNotifier: Notifier {

    private fun obtainManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    override fun cancelNotification(context: Context, notificationID: Int) {

        obtainManager(context).cancel(
            notificationID
        )
    }

    override fun showNotification(
        context: Context,
        notificationID: Int,
        notification: android.app.Notification
    ) {

        obtainManager(context).notify(
            notificationID,
            notification
        )
    }
}
