package pushmessage

import de.weltalor.umd.layer.model.push.PushMessageCode
import org.json.JSONObject

/**
 * A message the backend pushes, with the same keys as the messages of its push message list.
 */
class PushMessage private constructor(
    val code: PushMessageCode?,
    val accountId: String?,
    val result: Boolean?,
    val timestamp: Long?
) {
    fun toJson(): JSONObject = JSONObject()
        .put("code", code?.name)
        .put("accountId", accountId)
        .put("result", result)
        .put("timestamp", timestamp)

    /**
     * Reads the message from the push data; an unknown code gives a message without a code.
     */
    class PushMessageBuilder(private val data: Map<String, String>) {
        fun build() = PushMessage(
            PushMessageCode.values().firstOrNull { it.name == data["code"] },
            data["accountId"],
            data["result"]?.toBoolean(),
            data["timestamp"]?.toLongOrNull()
        )
    }
}
