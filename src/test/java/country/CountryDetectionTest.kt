package country

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.debug.DebugCountryDetectionActivity
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import devicecache.DeviceCacheManager
import environment.EnvironmentStateMachine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryDetectionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val service = CountryIdentificationService.getInstance()

    @Before
    fun listenAsTheSensorConnectionDoes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        // the polygons the application's start loads in the background
        val deadline = System.currentTimeMillis() + 10_000
        while (service.getCountryPolygons().size() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // the overview refreshes the cache; a sensor connection starts the listener
        DeviceCacheManager.getInstance().refresh(context)
        DeviceCacheManager.getInstance().getAddressFormatter()!!.startListening(5000L, 0L)
    }

    private fun fix(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun positionIs(event: EnvironmentStateEvent) = EnvironmentStateEvent.isSet(EnvironmentStateMachine.getInstance().state, event)

    @Test
    fun berlinIsNationalAndParisInternational() {
        fix(52.52, 13.405)
        assertTrue(positionIs(EnvironmentStateEvent.NATIONAL_POSITION))
        fix(48.857, 2.352)
        assertTrue(positionIs(EnvironmentStateEvent.INTERNATIONAL_POSITION))
        assertTrue(!positionIs(EnvironmentStateEvent.NATIONAL_POSITION))
    }

    @Test
    fun distanceToBorderIsToTheNearestVertex() {
        fix(52.52, 13.405)
        // Berlin lies some 68 km from the vertex on the Oder at 14.074521 E, 52.981263 N
        assertEquals(68_350.0, service.getDistanceToBorder(), 100.0)
        assertEquals(14.074521, service.detectionResult.nearestBorderCoordinate!!.x, 0.0)
        fix(52.62, 13.405)
        assertEquals(11_130.0, service.getDistanceToNewLocation(), 10.0)
    }

    @Test
    fun debugScreenShowsTheDetectionAndDrawsIt() {
        val activity = Robolectric.setupActivity(DebugCountryDetectionActivity::class.java)
        fix(52.52, 13.405)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("de", text(R.id.debug_provider_country_iso_value))
        assertEquals("276", text(R.id.debug_gps_country_code_value))
        assertEquals("Supported", text(R.id.debug_country_supported_value))
        assertEquals("NATIONAL", text(R.id.debug_country_state_value))
        assertEquals(service.getDistanceToBorder().toString(), text(R.id.debug_distance_to_border_value))
        assertEquals(service.getDistanceToNewLocation().toString(), text(R.id.debug_distance_to_new_location_value))

        lateinit var map: GoogleMap
        activity.findViewById<MapView>(R.id.debug_map).getMapAsync { map = it }
        assertEquals(1, map.polygons.size)
        assertEquals(58, map.polygons[0].points.size)
        assertTrue(map.markers.any { it.position.latitude == 52.52 && it.position.longitude == 13.405 })

        fix(48.857, 2.352)
        assertEquals("INTERNATIONAL", text(R.id.debug_country_state_value))
        assertEquals(1, map.polylines.size)
    }
}
