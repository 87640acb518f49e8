package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.util.EventType
import de.weltalor.umd.layer.model.network.request.RequestType
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass

/**
 * Sends a function test emergency message.
 */
class SendFunctionTestEmergencyMessageRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("automaticInvocation") private val automaticInvocation: Boolean,
    @SerializedName("eventType") private val eventType: EventType,
    @SerializedName("timeOfEventTimestamp") private val timeOfEventTimestamp: Long,
    @SerializedName("deviceSentTimestamp") private val deviceSentTimestamp: Long,
    @SerializedName("countryCode") private val countryCode: Byte,
    @SerializedName("sensorData") private val sensorData: Short? = null,
    @SerializedName("sequenceNumber") private val sequenceNumber: Int? = null,
    @SerializedName("networkClass") private val networkClass: PhoneNetworkClass? = null,
    @SerializedName("networkProperties") private val networkProperties: String? = null,
    @SerializedName("positionList") private val positionList: Array<Unit> = arrayOf()
) : NetworkRequest(RequestType.SEND_FUNCTION_TEST_EMERGENCY_MESSAGE)
