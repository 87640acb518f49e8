/*
 * Read-only row model for the guest list: the type code picks the row layout, the text fills its
 * label, and the listener and optional identifiers travel with the row.
 */
package app.guest

import android.view.View

class GuestItem(
    private val type: Int,
    private val text: String,
    private val clickListener: View.OnClickListener? = null,
    private val accountSID: Long? = null,
    private val guestAccountID: String? = null,
    private val licensePlateNumber: String? = null,
) {

    fun getType() = type

    fun getText() = text

    fun getClickListener() = clickListener

    fun getAccountSid() = accountSID

    fun getGuestAccountId() = guestAccountID

    fun getLicensePlateNumber() = licensePlateNumber

    companion object
}
