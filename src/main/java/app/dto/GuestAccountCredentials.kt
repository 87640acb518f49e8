/*
 * Gson status response that carries a guest account ID and its activation code; each stays null if
 * the JSON lacks its key.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class GuestAccountCredentials : StatusResponse() {

    @SerializedName("guestAccountID")
    var guestAccountId: String? = null
        private set

    @SerializedName("guestAccountActivationCode")
    var guestAccountActivationCode: String? = null
        private set
}
