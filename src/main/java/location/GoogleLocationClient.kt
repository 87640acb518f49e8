package location

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

/**
 * The location client of Google Play services: the fused location provider over a GoogleApiClient
 * built with LocationServices.API.
 */
class GoogleLocationClient(private val client: GoogleApiClient) : LocationClientController {
    override fun connect() = client.connect()

    override fun disconnect() = client.disconnect()

    override fun requestLocationUpdates(request: LocationRequest, listener: LocationListener) {
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener)
    }

    override fun removeLocationUpdates(listener: LocationListener) {
        LocationServices.FusedLocationApi.removeLocationUpdates(client, listener)
    }
}
