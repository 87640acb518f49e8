/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is rebuilt from its data map
 * as a PushMessage, logged as JSON and handed to PushHandlerRegistry. Each new token starts a
 * process through ServiceLocator, with this service passed as its UpdatePushReferenceCallback.
 */
package de.weltalor.umd.layer.services.os.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.di.ServiceLocator
import logging.Logger
import org.json.JSONObject
import pushmessage.PushHandlerRegistry
import pushmessage.PushMessage
import app.push.update.UpdatePushReferenceCallback

class FCMPushListener : FirebaseMessagingService(), UpdatePushReferenceCallback {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Building, converting and handling all sit in one try, so any exception ends in a single
        // error log and never leaves onMessageReceived.
        try {
            val message: PushMessage = PushMessage.PushMessageBuilder(remoteMessage.data).build()
            val json: JSONObject = message.toJson()

            Logger.info(TAG, "Push message to process: " + json)

            // A false result from handle means no handler processed the message; it is only
            // logged, not retried.
            if (!PushHandlerRegistry.get().handle(applicationContext, message)) {
                Logger.error(TAG, "The received push message wasn't processed.")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Unable to process push message.")
        }
    }

    override fun onNewToken(token: String) {
        Logger.info(TAG, "A new push token has been created: $token")

        // The service passes itself as the callback, so the started process reports back to this
        // instance.
        ServiceLocator.processLauncher.start(applicationContext, this)
    }

    companion object {
        private const val TAG = "FCMPushListener"
    }
}
