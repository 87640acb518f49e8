/*
 * Checks country detection from the overview screen. After a registered start with the network
 * country set to "de", each test moves the position with RegisteredStart.at. It then reads the
 * result from the environment state machine, from the CountryIdentificationService singleton or
 * from the debug screen. The singleton is shared, so its distances refer to the last positions
 * set. Each test closes the overview with the full pause, stop and destroy sequence.
 */
package country

import android.content.Intent
import android.telephony.TelephonyManager
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.debug.DebugCountryDetectionActivity
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import overview.RegisteredStart

@RunWith(RobolectricTestRunner::class)
class CountryDetectionTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A single instance for the process, read after each move.
     */
    private val service = CountryIdentificationService.getInstance()
    private lateinit var controller: ActivityController<OverviewActivity>

    @Before
    fun startOnTheOverview() {
        // Sets the country that the phone network reports, which the debug screen shows as the
        // provider country.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        controller = RegisteredStart.overview()
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /**
     * The state machine's state holds the position events as flags, and isSet tests one of them.
     */
    private fun positionIs(event: EnvironmentStateEvent) = EnvironmentStateEvent.isSet(EnvironmentStateMachine.getInstance().state, event)

    @Test
    fun borderTownsAndIslandsAreNationalAndTheNeighboursCitiesInternational() {
        // Border towns and an island town inside the border, together with an inland city, must
        // all count as national.
        mapOf("Aachen" to (50.776 to 6.084), "Passau" to (48.590 to 13.430), "Westerland" to (54.907 to 8.310),
            "Munich" to (48.137 to 11.575)).forEach { (town, at) ->
            RegisteredStart.at(at.first, at.second)
            assertTrue(town, positionIs(EnvironmentStateEvent.NATIONAL_POSITION))
        }
        // Cities just over the border must count as international.
        mapOf("Basel" to (47.559 to 7.588), "Salzburg" to (47.809 to 13.055), "Strasbourg" to (48.573 to 7.752)).forEach { (town, at) ->
            RegisteredStart.at(at.first, at.second)
            assertTrue(town, positionIs(EnvironmentStateEvent.INTERNATIONAL_POSITION))
        }
        val emergency = controller.get().findViewById<TextView>(R.id.emergency_call)
        // The emergency number shown is still 112 after the moves abroad.
        assertEquals("112", emergency.text.toString())
        emergency.performClick()
        // The click starts an ACTION_CALL intent directly, not a dial screen.
        val call = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("112", call.data!!.schemeSpecificPart)
    }

    @Test
    fun distanceToBorderIsToTheNearestVertex() {
        RegisteredStart.at(52.52, 13.405)
        // Berlin lies some 61 km from the vertex on the Oder at 14.13554 E, 52.83614 N
        assertEquals(60_576.0, service.getDistanceToBorder(), 100.0)
        // Exact match: x holds the vertex's longitude as stored in the outline.
        assertEquals(14.13554, service.detectionResult.nearestBorderCoordinate!!.x, 0.0)
        RegisteredStart.at(52.62, 13.405)
        // Moving 0.1° north of the previous position is about 0.1 × 111.3 km = 11,130 m; the
        // distance is measured from the last detection position.
        assertEquals(11_130.0, service.getDistanceToNewLocation(), 10.0)
    }

    @Test
    fun debugScreenFromTheDrawerShowsTheDetectionAndDrawsIt() {
        val overview = controller.get()
        // Opens the debug screen through its drawer row, then uses the intent that the row started
        // to build the activity.
        RegisteredStart.row(overview, context.getString(R.string.debug_name)).performClick()
        val debug = Robolectric.buildActivity(DebugCountryDetectionActivity::class.java, shadowOf(overview).nextStartedActivity).setup()
        val activity = debug.get()
        RegisteredStart.at(52.52, 13.405)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("de", text(R.id.debug_provider_country_iso_value))
        assertEquals("276", text(R.id.debug_gps_country_code_value))
        assertEquals("Supported", text(R.id.debug_country_supported_value))
        assertEquals("NATIONAL", text(R.id.debug_country_state_value))
        // The screen shows the service's values turned to text with toString, so they must match
        // exactly.
        assertEquals(service.getDistanceToBorder().toString(), text(R.id.debug_distance_to_border_value))
        assertEquals(service.getDistanceToNewLocation().toString(), text(R.id.debug_distance_to_new_location_value))

        lateinit var map: GoogleMap
        // The assertions below need this callback to have run already; otherwise reading the
        // lateinit map throws.
        activity.findViewById<MapView>(R.id.debug_map).getMapAsync { map = it }
        // the outline: the mainland and the islands, 3011 vertices in all
        assertEquals(23, map.polygons.size)
        assertEquals(3011, map.polygons.sumOf { it.points.size })
        // A marker must sit exactly on the current position.
        assertTrue(map.markers.any { it.position.latitude == 52.52 && it.position.longitude == 13.405 })

        RegisteredStart.at(48.857, 2.352)
        assertEquals("INTERNATIONAL", text(R.id.debug_country_state_value))
        // After the move abroad the map shows one polyline.
        assertEquals(1, map.polylines.size)
        debug.pause().stop().destroy()
    }
}
