/*
 * Gson status response describing a vehicle access token: the token string, its validity window as
 * Long timestamps, the license plate, and registration and guest flags.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class VehicleAccessToken : StatusResponse() {

    @SerializedName("securityToken")
    var securityToken: String? = null
        private set

    @SerializedName("validFromTimestamp")
    var validFromTimestamp: Long = 0
        private set

    @SerializedName("validUntilTimestamp")
    private var validUntilTimestamp: Long = 0

    @SerializedName("licensePlateNumber")
    var licensePlateNumber: String? = null
        private set

    /**
     * The JSON key initialRegistration maps to an is-prefixed property, and a missing boolean
     * stays false.
     */
    @SerializedName("initialRegistration")
    var isInitialRegistration: Boolean = false
        private set

    @SerializedName("isGuestAccount")
    var isGuestAccount: Boolean = false
        private set
}
