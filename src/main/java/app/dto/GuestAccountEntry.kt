/*
 * One guest account list item, mapped by Gson from its ID and alias keys; unlike its neighbours,
 * it is not a status response.
 */
package app.dto

import com.google.gson.annotations.SerializedName

class GuestAccountEntry {

    @SerializedName("guestAccountID")
    var guestAccountId: String? = null
        private set

    @SerializedName("guestAccountAlias")
    var alias: String? = null
        private set
}
