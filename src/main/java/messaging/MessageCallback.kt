package messaging

import android.os.Message
import android.view.View

/**
 * Receives the state machine's messages for a view, on the looper of its CallbackRequest.
 */
interface MessageCallback {
    fun onMessage(rootView: View, message: Message)
}
