package scanning

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import country.CountryIdentificationService

/**
 * The location listener of the country detection: while it listens, each GPS fix goes to
 * CountryIdentificationService.
 */
class CountryLocationListener(val context: Context) : LocationListener {
    private val handler = Handler(Looper.getMainLooper())

    private val stop = Runnable { stopListening() }

    /** Listens for durationMs, asking for a fix every intervalMs, then stops by itself. */
    fun startListening(durationMs: Long, intervalMs: Long) {
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0f, this, Looper.getMainLooper())
        handler.removeCallbacks(stop)
        handler.postDelayed(stop, durationMs)
    }

    fun stopListening() {
        handler.removeCallbacks(stop)
        locationManager().removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        CountryIdentificationService.getInstance().onLocationChanged(context, location)
    }

    private fun locationManager() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
}
