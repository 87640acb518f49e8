package app.support

import android.app.Activity
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType

/**
 * Manager for handling support logs.
 */
interface NordaRexManager {
    /**
     * Sends a support e-mail.
     *
     * @param activity Activity providing the content.
     * @param accountID Current account ID.
     */
    fun sendSupportMail(activity: Activity, accountID: String)

    /**
     * Records a support log entry and removes entries older than one week.
     *
     * @param timestamp Timestamp of the log entry.
     * @param type log entry type.
     */
    fun recordLogEntry(timestamp: Long, type: NordaRexType)
}
