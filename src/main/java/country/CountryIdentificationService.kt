package country

import android.content.Context
import android.location.Location
import android.telephony.TelephonyManager
import android.util.SparseArray
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import geo.GeoUtils
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.prep.PreparedPolygon

/**
 * Tells the home country from abroad. Each location is looked up in the country polygons that
 * PolygonLoader delivers, together with the country of the mobile network; the result is posted to
 * the state machine as NATIONAL_POSITION or INTERNATIONAL_POSITION.
 */
class CountryIdentificationService private constructor() {

    /**
     * The network's ISO country code, the polygon key of the country the location lies in (null
     * outside every polygon) and the polygon vertex nearest to the location.
     */
    class DetectionResult(val providerCountryIso: String?, val gpsCountryCode: Int?, val nearestBorderCoordinate: Coordinate?)

    var detectionResult = DetectionResult(null, null, null)
        private set

    private var countryPolygons = SparseArray<PreparedPolygon>()

    private var currentCoordinate: Coordinate? = null

    private var distanceToBorder = 0.0

    private var distanceToNewLocation = 0.0

    /** True when the mobile network belongs to a country with polygon data. */
    val isSupported: Boolean
        get() = PolygonCodes.countryCodes.containsKey(detectionResult.providerCountryIso)

    fun setPolygons(polygons: SparseArray<PreparedPolygon>) {
        countryPolygons = polygons
    }

    fun getCountryPolygons(): SparseArray<PreparedPolygon> = countryPolygons

    /** Metres from the last location to the nearest polygon vertex. */
    fun getDistanceToBorder(): Double = distanceToBorder

    /** Metres between the location before the last one and the last one; 0 after the first. */
    fun getDistanceToNewLocation(): Double = distanceToNewLocation

    fun getCurrentCoordinate(): Coordinate? = currentCoordinate

    /** A fix that arrives before PolygonLoader has delivered the outlines is dropped: no verdict without them. */
    fun onLocationChanged(context: Context, location: Location) {
        if (countryPolygons.size() == 0) return
        val coordinate = Coordinate(location.longitude, location.latitude)
        val gpsCountryCode = GeoUtils.findPolygonContaining(coordinate, countryPolygons)
        val nearest = GeoUtils.nearestPointInPolygons(coordinate.x, coordinate.y, countryPolygons)
        distanceToNewLocation = currentCoordinate?.let { GeoUtils.haversineDistance(it.y, it.x, coordinate.y, coordinate.x) } ?: 0.0
        currentCoordinate = coordinate
        distanceToBorder = nearest.first as Double
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        detectionResult = DetectionResult(telephonyManager.networkCountryIso, gpsCountryCode, nearest.second as Coordinate)
        EnvironmentStateMachine.getInstance().postEvent(context,
            if (gpsCountryCode == PolygonCodes.countryCodes[HOME_COUNTRY_ISO]) EnvironmentStateEvent.NATIONAL_POSITION
            else EnvironmentStateEvent.INTERNATIONAL_POSITION)
    }

    companion object {
        private const val HOME_COUNTRY_ISO = "de"

        private val instance = CountryIdentificationService()

        @JvmStatic
        fun getInstance(): CountryIdentificationService = instance
    }
}
