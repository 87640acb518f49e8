package util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import messaging.MessageCallback

/**
 * A registration for state messages: each message is handed to the callback with the root view,
 * on the request's looper.
 */
class CallbackRequest private constructor(looper: Looper, private val rootView: View, private val callback: MessageCallback) {
    private val handler = Handler(looper)

    fun deliver(message: Message) {
        val copy = Message.obtain(message)
        handler.post { callback.onMessage(rootView, copy) }
    }

    class CallbackRequestBuilder {
        private var looper: Looper = Looper.getMainLooper()
        private lateinit var rootView: View
        private lateinit var callback: MessageCallback

        fun setLooper(looper: Looper) = apply { this.looper = looper }

        fun setRootView(rootView: View) = apply { this.rootView = rootView }

        fun setCallback(callback: MessageCallback) = apply { this.callback = callback }

        fun build() = CallbackRequest(looper, rootView, callback)
    }
}
