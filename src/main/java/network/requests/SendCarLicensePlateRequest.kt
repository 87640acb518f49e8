package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Send Car License Plate Request.
 */
internal class SendCarLicensePlateRequest(
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("licensePlateNumber1") @JvmField private val licensePlateNumber1: String,
    @SerializedName("licensePlateNumber2") @JvmField private val licensePlateNumber2: String,
    @SerializedName("licensePlateNumber3") @JvmField private val licensePlateNumber3: String
) : NetworkRequest(RequestType.SEND_CAR_LICENSE_PLATE)
