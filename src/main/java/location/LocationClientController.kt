package location

import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest

/**
 * A location client: connects, and while connected hands fixes to the listeners that asked for them.
 */
interface LocationClientController {
    fun connect()

    fun disconnect()

    fun requestLocationUpdates(request: LocationRequest, listener: LocationListener)

    fun removeLocationUpdates(listener: LocationListener)
}
