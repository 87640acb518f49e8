/*
 * Declares how the push reference update process is started with a caller's callback.
 */
package app.startup

import android.content.Context
import app.push.update.UpdatePushReferenceCallback

interface ProcessLauncher {
    fun start(context: Context, processCallback: UpdatePushReferenceCallback)
}
