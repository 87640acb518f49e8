package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.database.emergency.EventType
import de.weltalor.umd.layer.model.network.request.RequestType
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass

/**
 * Sends a function test emergency message.
 */
internal class SendFunctionTestEmergencyMessageRequest(
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("automaticInvocation") @JvmField private val automaticInvocation: Boolean,
    @SerializedName("eventType") @JvmField private val eventType: EventType,
    @SerializedName("timeOfEventTimestamp") @JvmField private val timeOfEventTimestamp: Long,
    @SerializedName("deviceSentTimestamp") @JvmField private val deviceSentTimestamp: Long,
    @SerializedName("countryCode") @JvmField private val countryCode: Byte,
    @SerializedName("sensorData") @JvmField private val sensorData: Short? = null,
    @SerializedName("sequenceNumber") @JvmField private val sequenceNumber: Int? = null,
    @SerializedName("networkClass") @JvmField private val networkClass: PhoneNetworkClass? = null,
    @SerializedName("networkProperties") @JvmField private val networkProperties: String? = null,
    @SerializedName("positionList") @JvmField private val positionList: Array<Unit> = arrayOf()
) : NetworkRequest(RequestType.SEND_FUNCTION_TEST_EMERGENCY_MESSAGE)
