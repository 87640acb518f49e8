/*
 * Bundles the settings for one notification as read-only values: channel type, small icon, header
 * and content text, the ongoing and auto-cancel flags, and an optional tap intent.
 * Notifier.createBuilder takes this as its input.
 */
package app.notification

import android.app.PendingIntent
import de.weltalor.umd.layer.services.os.notifications.NotificationChannelType

class NotificationConfig (
    private val channelType: NotificationChannelType,
    private val smallIcon: Int,
    private val headerText: String,
    private val contentText: String,
    private val ongoing: Boolean,
    private val autoCancel: Boolean,
    private val pendingIntent: PendingIntent?
) {
    fun getChannelType() = channelType

    fun getSmallIcon() = smallIcon

    fun getHeaderText() = headerText

    fun getContentText() = contentText

    fun isOngoing() = ongoing

    fun isAutoCancel() = autoCancel

    fun getPendingIntent() = pendingIntent
}
