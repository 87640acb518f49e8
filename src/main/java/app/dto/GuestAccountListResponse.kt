/*
 * Gson status response that holds the guest account entries; the array stays null, not empty, when
 * the JSON has no guestAccountList key.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class GuestAccountListResponse : StatusResponse() {

    @SerializedName("executedTimestamp")
    private var executedTimestamp: String? = null

    @SerializedName("guestAccountList")
    var guestAccountList: Array<GuestAccountEntry>? = null
        private set
}
