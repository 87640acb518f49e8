package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import de.weltalor.umd.R
import de.weltalor.umd.layer.services.os.notifications.NotificationChannelType
import app.notification.AbstractNotifier
import app.notification.NotificationConfig

/**
 * NotificationChannel and its setters need API 26 (O), so the whole factory is limited to that
 * level and above.
 */
@RequiresApi(Build.VERSION_CODES.O)
class SystemNotificationFactory : AbstractNotifier() {

    /**
     * The default channel uses low importance and keeps badge and lights on, with no vibration or
     * sound.
     */
    private fun createDefaultChannel(
        context: Context
    ): NotificationChannel {

        // create notification visual settings from resources
        val notificationName = context.getString(R.string.notification_default_channel_name)
        val notificationDescription = context.getString(R.string.notification_default_channel_description)

        // create notification channel for this notification type
        return NotificationChannel(
            NotificationChannelType.DEFAULT.id,
            notificationName,
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = notificationDescription

            // allow dot marker over application icon
            setShowBadge(true)

            // allow light signals
            enableLights(true)

            // no special vibration patterns
            enableVibration(false)

            // no special notification sounds
            setSound(null, null)

            // allow notification to show on locked screen
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
    }

    /**
     * Differs from the default channel in id, texts, default importance, and having badge and
     * lights off.
     */
    private fun createForegroundChannel(
        context: Context
    ): NotificationChannel {

        // create notification visual settings from resources
        val notificationName =
            context.getString(R.string.notification_system_state_foreground_channel_name)
        val notificationDescription =
            context.getString(R.string.notification_system_state_foreground_channel_description)

        // create notification channel for this notification type
        return NotificationChannel(
            NotificationChannelType.SYSTEM_STATE_FOREGROUND.id,
            notificationName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = notificationDescription

            // don't allow dot marker over the application icon
            setShowBadge(false)

            // no light signals
            enableLights(false)

            // no special vibration patterns
            enableVibration(false)

            // no special notification sounds
            setSound(null, null)

            // allow notification to show on locked screen
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
    }

    /**
     * Same settings as the foreground channel; only the channel id and texts differ.
     */
    private fun createBackgroundChannel(
        context: Context
    ): NotificationChannel {

        // create notification visual settings from resources
        val notificationName =
            context.getString(R.string.notification_system_state_background_channel_name)
        val notificationDescription =
            context.getString(R.string.notification_system_state_background_channel_description)

        // create notification channel for this notification type
        return NotificationChannel(
            NotificationChannelType.SYSTEM_STATE_BACKGROUND.id,
            notificationName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = notificationDescription

            // don't allow dot marker over the application icon
            setShowBadge(false)

            // no light signals
            enableLights(false)

            // no special vibration patterns
            enableVibration(false)

            // no special notification sounds
            setSound(null, null)

            // allow notification to show on locked screen
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
    }

    /**
     * Every call deletes the three ids below and then creates all three channels again before
     * building, so channel setup is repeated per notification.
     */
    override fun createBuilder(
        context: Context,
        notificationConfiguration: NotificationConfig
    ): NotificationCompat.Builder {

        val notificationService = context.getSystemService(NotificationManager::class.java)

        // delete existing notification channels first
        notificationService.deleteNotificationChannel(NotificationChannelType.DEFAULT.id)
        notificationService.deleteNotificationChannel(NotificationChannelType.SYSTEM_STATE_FOREGROUND.id)
        notificationService.deleteNotificationChannel(NotificationChannelType.SYSTEM_STATE_BACKGROUND.id)

        // create notification channel for default notification type inside system
        notificationService.createNotificationChannel(
            this.createDefaultChannel(context)
        )

        // create notification channel for notification type "SystemStateForeground" inside system
        notificationService.createNotificationChannel(
            this.createForegroundChannel(context)
        )

        // create notification channel for notification type "SystemStateBackground" inside system
        notificationService.createNotificationChannel(
            this.createBackgroundChannel(context)
        )

        // create notification builder with given configuration component
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, notificationConfiguration.getChannelType().id)

        with(builder) {
            setSmallIcon(notificationConfiguration.getSmallIcon())
            setContentTitle(notificationConfiguration.getHeaderText())
            setContentText(notificationConfiguration.getContentText())
            // BigTextStyle repeats contentText, so the full text is shown when expanded while
            // setContentText supplies the collapsed line.
            setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationConfiguration.getContentText())
            )
            setOngoing(notificationConfiguration.isOngoing())
            // Ongoing and auto-cancel are taken unchanged from the configuration.
            setAutoCancel(notificationConfiguration.isAutoCancel())
            setContentIntent(notificationConfiguration.getPendingIntent())
        }

        return builder
    }
}
