/*
 * Contract for posting and cancelling notifications by integer ID, and for turning a
 * NotificationConfig into a NotificationCompat builder.
 */
package app.notification

import android.content.Context
import androidx.core.app.NotificationCompat

interface Notifier {

    fun showNotification(context: Context, notificationID: Int, notification: android.app.Notification)

    fun cancelNotification(context: Context, notificationID: Int)

    fun createBuilder(context: Context, notificationConfiguration: NotificationConfig): NotificationCompat.Builder
}
