package addressformat

import android.location.Address

/**
 * Writes an address as one line: its address lines joined by commas.
 */
object AddressFormatter {
    fun format(address: Address?): String? =
        address?.let { (0..it.maxAddressLineIndex).joinToString(", ") { index -> it.getAddressLine(index) } }
}
