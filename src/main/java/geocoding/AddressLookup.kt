package geocoding

import android.location.Address

/**
 * Finds the addresses at a position.
 */
interface AddressLookup {
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address?>?
}
