package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Registers the smartphone at the backend using an activation code.
 */
internal class RegisterSmartphoneRequest (
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("activationCode") @JvmField private val activationCode: String,
    @SerializedName("deviceManufacturerID") @JvmField private val deviceManufacturerId: Int =
        AppServices.appInfo().deviceManufacturerId(),
    @SerializedName("deviceModelID") @JvmField private val deviceModelId: Int = AppServices.appInfo().deviceModelId(),
    @SerializedName("smartphoneManufacturer") @JvmField private val smartphoneManufacturer: String =
        AppServices.appInfo().smartphoneManufacturer(),
    @SerializedName("smartphoneModel") @JvmField private val smartphoneModel: String =
        AppServices.appInfo().smartphoneModel(),
    @SerializedName("mobileNumber") @JvmField private val mobileNumber: String,
    @SerializedName("appDeviceID") @JvmField private val appDeviceId: String =
        AppServices.appInfo().appDeviceId(),
    @SerializedName("osVersion") @JvmField private val osVersion: String = AppServices.appInfo().osVersion(),
    @SerializedName("appVersion") @JvmField private val appVersion: String = AppServices.appInfo().appVersion(),
    @SerializedName("appInsuranceID") @JvmField private val appInsuranceId: Int =
        AppServices.appInfo().appInsuranceId(),
    @SerializedName("pushReference") @JvmField private val pushReference: String =
        AppServices.appInfo().pushReference(),
    @SerializedName("areUseTermsAcceptedByUser") @JvmField private val termsAccepted: Boolean = true,
    @SerializedName("areDataSecurityTermsAcceptedByUser") @JvmField
    private val dataSecurityTermsAccepted: Boolean = true
) : NetworkRequest(RequestType.REGISTER_SMARTPHONE)
