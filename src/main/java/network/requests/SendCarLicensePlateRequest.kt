package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Send Car License Plate Request.
 */
class SendCarLicensePlateRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("licensePlateNumber1") private val licensePlateNumber1: String,
    @SerializedName("licensePlateNumber2") private val licensePlateNumber2: String,
    @SerializedName("licensePlateNumber3") private val licensePlateNumber3: String
) : NetworkRequest(RequestType.SEND_CAR_LICENSE_PLATE)
