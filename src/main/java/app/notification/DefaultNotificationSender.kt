/*
 * Builds notifications through the SDK-specific notifier that Platform returns, and starts sensor
 * scanning by posting an event to the environment state machine.
 */
package app.notification

import android.app.Notification
import android.content.Context
import app.platform.Platform
import de.weltalor.umd.R
import de.weltalor.umd.layer.services.os.notifications.NotificationChannelType
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine

/**
 * Builds the notifications on Platform.getNotifier(), the notifier chosen for the SDK level.
 */
class DefaultNotificationSender : NotificationSender {

    override fun start(context: Context) {
        // Scanning is only requested here; the state machine decides how the event is handled.
        EnvironmentStateMachine.getInstance().postEvent(context, EnvironmentStateEvent.START_SENSOR_SCANNING)
    }

    override fun cancelMobileNumberChangedNotification(context: Context) {
        // Cancels by the dedicated ID, so notifications shown under NOTIFICATION_ID stay visible.
        Platform.getNotifier().cancelNotification(context, MOBILE_NUMBER_CHANGED_NOTIFICATION_ID)
    }

    override fun buildFunctionTestCallInProgressNotification(context: Context): Notification {
        val config = NotificationConfig(
            NotificationChannelType.SYSTEM_STATE_FOREGROUND,
            android.R.drawable.stat_sys_phone_call,
            context.getString(R.string.function_test_call_in_progress_notification_title),
            context.getString(R.string.function_test_call_in_progress_notification_text),
            true,
            false,
            null
        )
        // The notification is returned unposted, so the caller decides how to show it.
        return Platform.getNotifier().createBuilder(context, config).build()
    }

    override fun showNotification(context: Context, title: String, text: String) {
        val config = NotificationConfig(NotificationChannelType.DEFAULT, android.R.drawable.ic_dialog_info, title, text, false, true, null)
        // Every message uses the same NOTIFICATION_ID, so a new one replaces whatever this method
        // showed before.
        Platform.getNotifier().showNotification(context, NOTIFICATION_ID, Platform.getNotifier().createBuilder(context, config).build())
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val MOBILE_NUMBER_CHANGED_NOTIFICATION_ID = 2
    }
}
