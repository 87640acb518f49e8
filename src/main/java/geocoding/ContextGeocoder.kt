/*
 * Adapts the platform Geocoder to AddressLookup, so callers can take another lookup in its place;
 * each call goes straight through.
 */
package geocoding

import android.content.Context
import android.location.Address
import android.location.Geocoder

/**
 * Looks addresses up through the platform's Geocoder.
 */
class ContextGeocoder(context: Context) : AddressLookup {
    private val geocoder = Geocoder(context)

    override fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address?>? =
        geocoder.getFromLocation(latitude, longitude, maxResults)
}
