package app.notification

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Below API 26 there are no notification channels, so the builder is made without one and the
 * config's channel type is not used.
 */
class LegacyNotifier : AbstractNotifier() {

    @Suppress("DEPRECATION")
    override fun createBuilder(
        context: Context,
        notificationConfiguration: NotificationConfig
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context)
            .setSmallIcon(notificationConfiguration.getSmallIcon())
            .setContentTitle(notificationConfiguration.getHeaderText())
            .setContentText(notificationConfiguration.getContentText())
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationConfiguration.getContentText()))
            .setOngoing(notificationConfiguration.isOngoing())
            .setAutoCancel(notificationConfiguration.isAutoCancel())
            .setContentIntent(notificationConfiguration.getPendingIntent())
    }
}
