package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Registers the smartphone at the backend using an activation code.
 */
class RegisterSmartphoneRequest (
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("activationCode") private val activationCode: String,
    @SerializedName("deviceManufacturerID") private val deviceManufacturerId: Int =
        AppServices.appInfo().deviceManufacturerId(),
    @SerializedName("deviceModelID") private val deviceModelId: Int = AppServices.appInfo().deviceModelId(),
    @SerializedName("smartphoneManufacturer") private val smartphoneManufacturer: String =
        AppServices.appInfo().smartphoneManufacturer(),
    @SerializedName("smartphoneModel") private val smartphoneModel: String =
        AppServices.appInfo().smartphoneModel(),
    @SerializedName("mobileNumber") private val mobileNumber: String,
    @SerializedName("appDeviceID") private val appDeviceId: String =
        AppServices.appInfo().appDeviceId(),
    @SerializedName("osVersion") private val osVersion: String = AppServices.appInfo().osVersion(),
    @SerializedName("appVersion") private val appVersion: String = AppServices.appInfo().appVersion(),
    @SerializedName("appInsuranceID") private val appInsuranceId: Int =
        AppServices.appInfo().appInsuranceId(),
    @SerializedName("pushReference") private val pushReference: String =
        AppServices.appInfo().pushReference(),
    @SerializedName("areUseTermsAcceptedByUser") private val termsAccepted: Boolean = true,
    @SerializedName("areDataSecurityTermsAcceptedByUser")
    private val dataSecurityTermsAccepted: Boolean = true
) : NetworkRequest(RequestType.REGISTER_SMARTPHONE)
