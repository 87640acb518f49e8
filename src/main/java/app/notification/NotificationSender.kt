package app.notification

import android.app.Notification
import android.content.Context

/**
 * The app's own notifications, shown through the platform's notifier.
 */
interface NotificationSender {
    /**
     * Starts the sensor scan once a sensor has been registered.
     */
    fun start(context: Context)

    fun cancelMobileNumberChangedNotification(context: Context)

    fun buildFunctionTestCallInProgressNotification(context: Context): Notification

    fun showNotification(context: Context, title: String, text: String)
}
