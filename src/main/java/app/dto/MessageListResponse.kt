/*
 * Gson status response that carries the server's current timestamp and an array of messages, which
 * stays null if absent.
 */
package app.dto

import com.google.gson.annotations.SerializedName
import message.Message

class MessageListResponse : StatusResponse() {

    @SerializedName("currentTimestamp")
    private var timestamp: Long = 0

    @SerializedName("messageList")
    var messageList: Array<Message>? = null
        private set
}
