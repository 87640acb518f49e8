package message

import de.weltalor.umd.layer.model.push.PushMessageCode

/**
 * One message of the backend's push message list.
 */
class Message(
    val code: PushMessageCode?,
    val accountId: String?,
    val result: Boolean?,
    val timestamp: Long?
)
