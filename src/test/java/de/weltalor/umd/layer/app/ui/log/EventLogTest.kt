/*
 * Tests the event log list and its detail screen over events stored through UmdDbAdapter, each
 * with one GPS location. The list shows events newest first with German date, time and address,
 * and tapping a row opens the details through the intent it started. The list adapter's geocoder
 * is reached by reflection and given a fixed Berlin address whose delivery can be held back. This
 * lets the tests check that an address found late reaches an open detail screen and the database.
 * The last test places a full emergency call from the overview before reading the log.
 */
package de.weltalor.umd.layer.app.ui.log

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.telemetry.EventContext
import app.telemetry.EventContextImpl
import app.telemetry.LocationDataImpl
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.vo.EmergencyEventDataVO
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overview.RegisteredStart
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class EventLogTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Built in the default time zone; the asserted date and time strings match these fields, for
     * example 11.06.2024 and 08:05:40 for newer.
     */
    private val older = GregorianCalendar(2024, Calendar.MAY, 3, 14, 25, 10).timeInMillis
    private val newer = GregorianCalendar(2024, Calendar.JUNE, 11, 8, 5, 40).timeInMillis

    @Before
    fun openDatabase() {
        // Room creates the tables and views; the legacy adapter keeps the first context's database
        AppServices.appStore.database.openHelper.writableDatabase
        // Clears the adapter's static instance so getInstance binds to this test's context.
        UmdDbAdapter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Stores an event as the emergency call does: one GPS location paired with its context. */
    private fun store(date: Long, activation: EventActivation, latitude: Double, longitude: Double, address: String?) {
        // A null address leaves the location without one, so the geocoder's answer must fill it
        // in.
        val location = LocationDataImpl.LocationDataBuilder().setLatitude(latitude).setLongitude(longitude)
            .setAccuracy(12f).setLocationDate(date).setProvider("gps").setAddressString(address).build()
        // Source id 0 pairs the context with the event's only location.
        val eventContext = EventContextImpl.EventContextBuilder().setLocation(location).setSourceId(0).build() as EventContext
        UmdDbAdapter.getInstance(context)!!.emergencyEventAdapter.save(EmergencyEventDataVO.Builder()
            .withActivation(activation).withType(EventType.EMERGENCY).withEventDate(date)
            .withLocations(listOf(location)).withEventContexts(listOf(eventContext)).build())
    }

    /**
     * Reads a private field by reflection; a null value fails at once.
     */
    private fun field(owner: Any, name: String): Any = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    /** The event log's geocoder, the platform's, answers with this address once answer() says so. */
    private fun geocoderOf(list: RecyclerView, answer: () -> Unit = {}) {
        // The adapter keeps a helper in its geocoder field, which in turn keeps the platform
        // Geocoder in a field of the same name.
        val geocoder = field(field(list.adapter!!, "geocoder"), "geocoder") as Geocoder
        // The list's get() calls answer() before returning, so a latch inside answer holds back
        // the result on whatever thread reads it.
        shadowOf(geocoder).setFromLocation(object : java.util.AbstractList<Address>() {
            override val size = 1
            override fun get(index: Int): Address {
                // Blocks here for as long as the caller's answer does.
                answer()
                // Two address lines, which the screens show joined as "Pariser Platz 1, 10117
                // Berlin".
                return Address(Locale.GERMANY).apply {
                    setAddressLine(0, "Pariser Platz 1")
                    setAddressLine(1, "10117 Berlin")
                }
            }
        })
    }

    private fun awaitText(what: String, text: () -> String) {
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds, idling the main looper each time so updates posted from the
        // background lookup reach the views.
        while (text() != what && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Asserted again so a timeout reports the expected and the last text.
        assertEquals(what, text())
    }

    /**
     * The row must already be laid out; !! fails otherwise.
     */
    private fun row(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun eventsAreListedNewestFirstWithDateTimeAndAddress() {
        store(older, EventActivation.MANUAL, 48.137, 11.575, "Marienplatz 1, 80331 München")
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, "Pariser Platz 1, 10117 Berlin")
        // The geocoder is not configured here; both events carry stored addresses.
        val list = Robolectric.setupActivity(EventLogActivity::class.java).findViewById<RecyclerView>(R.id.eventRecyclerListView)
        shadowOf(Looper.getMainLooper()).idle()

        // Newest first: the June event is row 0 and the May event row 1.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("11.06.2024", "08:05:40", "Ort: Pariser Platz 1, 10117 Berlin"),
            listOf(R.id.event_date, R.id.event_time, R.id.event_location).map { row(list, 0, it) })
        assertEquals(listOf("03.05.2024", "14:25:10", "Ort: Marienplatz 1, 80331 München"),
            listOf(R.id.event_date, R.id.event_time, R.id.event_location).map { row(list, 1, it) })
    }

    /** Opens the event log, its geocoder answering once answer() returns. */
    private fun openLog(intent: Intent? = null, answer: () -> Unit = {}): EventLogActivity {
        // Stops after create, when the list and its adapter exist, so the geocoder is configured
        // before the remaining lifecycle steps run.
        val screen = Robolectric.buildActivity(EventLogActivity::class.java, intent).create()
        geocoderOf(screen.get().findViewById(R.id.eventRecyclerListView), answer)
        return screen.start().postCreate(null).resume().visible().get()
    }

    private fun locationOfFirst(log: EventLogActivity) = row(log.findViewById(R.id.eventRecyclerListView), 0, R.id.event_location)

    /** Taps the first event and opens the details it asks for. */
    private fun detailsOfFirst(log: EventLogActivity): EventLogDetailActivity {
        // Clicking row 0 starts the detail screen, which is then built from the intent it started.
        log.findViewById<RecyclerView>(R.id.eventRecyclerListView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return Robolectric.buildActivity(EventLogDetailActivity::class.java, shadowOf(log).nextStartedActivity).setup().get()
    }

    private fun EventLogDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tappedEventShowsItsDetails() {
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, "Pariser Platz 1, 10117 Berlin")
        val details = detailsOfFirst(openLog())
        // With no account registered in this test, the header shows the unknown-vehicle text; the
        // last test, which registers one, shows a plate.
        assertEquals("Ereignis des Fahrzeugs unbekannt", details.text(R.id.event_details_for))
        assertEquals("11.06.2024 - 08:05:40", details.text(R.id.event_date))
        assertEquals("Automatisch ausgelöst", details.text(R.id.event_activation))
        assertEquals("Pariser Platz 1, 10117 Berlin", details.text(R.id.event_location))
    }

    @Test
    fun detailsOpenedBeforeTheAddressIsKnownShowItOnceTheLookupEnds() {
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, null)
        // Holds back the geocoder's answer until counted down.
        val answered = CountDownLatch(1)
        // The lookup blocks inside get() on the latch, so the details open while the address is
        // still unknown.
        val details = detailsOfFirst(openLog { answered.await() })
        assertEquals("Adresse unbekannt", details.text(R.id.event_location))

        // Releases the lookup; the address must then appear on the detail screen that is already
        // open.
        answered.countDown()
        awaitText("Pariser Platz 1, 10117 Berlin") { details.text(R.id.event_location) }
    }

    @Test
    fun anEmergencyCallOnTheOverviewIsListedAtItsPlaceWithItsAddressAndLicencePlate() {
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        val screen = RegisteredStart.overview()
        val overview = screen.get()
        // The GPS fix at the coordinates that the details later show as latitude and longitude.
        RegisteredStart.at(52.5163, 13.3777)
        overview.findViewById<View>(R.id.emergency_call).performClick()
        // Opens the event log from the overview row named by the emergency_log_name string.
        RegisteredStart.row(overview, context.getString(R.string.emergency_log_name)).performClick()
        // The overview may have started other screens first, so its started intents are read in
        // turn until the event log's is found. The sequence ends at null, and first() then throws.
        val log = openLog(generateSequence { shadowOf(overview).nextStartedActivity }.first { it.component?.className == EventLogActivity::class.java.name })

        // the address is looked up in the background, announced on the main looper and stored
        awaitText("Ort: Pariser Platz 1, 10117 Berlin") { locationOfFirst(log) }
        // The address found in the background is also written back to the stored location.
        assertEquals("Pariser Platz 1, 10117 Berlin", UmdDbQueries.getEmergencyEvents(context)!!.single().mainLocation.addressString)
        val details = detailsOfFirst(log)
        // With a registered account the header names a plate instead of the unknown-vehicle text.
        assertEquals("Ereignis des Fahrzeugs B-AB1234", details.text(R.id.event_details_for))
        assertEquals("Breitengrad: 52.5163", details.text(R.id.event_location_latitude))
        assertEquals("Längengrad: 13.3777", details.text(R.id.event_location_longitude))
        // The next line reads map at once, so the callback must have run during getMapAsync;
        // otherwise the lateinit read throws.
        lateinit var map: GoogleMap
        (details.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // single() checks that exactly one marker is placed, at the event's coordinates.
        val marker = map.markers.single().position
        assertEquals(52.5163 to 13.3777, marker.latitude to marker.longitude)
        // Ends the overview's lifecycle before the test returns.
        screen.pause().stop().destroy()
    }
}
