/*
 * Fetches the Firebase Cloud Messaging token asynchronously and hands it to the caller's callback,
 * which is invoked once the task completes, whether it succeeded or failed.
 */
package app.push.firebase

import android.content.Context
import logging.Logger
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class FirebasePushService : PushReferenceProvider {
    override fun requestPushReference(context: Context, callback: PushReferenceCallback) {
        // The listener runs when the token task finishes; requestPushReference itself returns
        // right away.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            handleTokenResult(callback, it)
        }
    }

    private fun handleTokenResult(callback: PushReferenceCallback, task: Task<String?>) {
        if (!task.isSuccessful) {
            Logger.error("FCMPushOSService", "requestPushReference failed", task.exception)

            //empty push reference to inform the callback even if the push token generation failed
            callback.onPushReference("")
        } else {
            // A successful task's result is asserted non-null before being passed on.
            callback.onPushReference(task.result!!)
        }
    }


    companion object
}
