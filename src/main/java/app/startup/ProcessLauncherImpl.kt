/*
 * Starts a fresh UpdatePushReferenceProcess on each call, handing it the context and callback.
 */
package app.startup

import android.content.Context
import app.push.update.UpdatePushReferenceCallback
import app.push.update.UpdatePushReferenceProcess

class ProcessLauncherImpl: ProcessLauncher {
    override fun start(context: Context, processCallback: UpdatePushReferenceCallback) {
        UpdatePushReferenceProcess(context, processCallback).start()
    }
}
