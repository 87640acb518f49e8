package de.weltalor.umd.layer.app.ui.log

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Looper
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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class EventLogTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val older = GregorianCalendar(2024, Calendar.MAY, 3, 14, 25, 10).timeInMillis
    private val newer = GregorianCalendar(2024, Calendar.JUNE, 11, 8, 5, 40).timeInMillis

    @Before
    fun openDatabase() {
        // Room creates the tables and views; the legacy adapter keeps the first context's database
        AppServices.appStore.database.openHelper.writableDatabase
        UmdDbAdapter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Stores an event as the emergency call does: one GPS location paired with its context. */
    private fun store(date: Long, activation: EventActivation, latitude: Double, longitude: Double, address: String?) {
        val location = LocationDataImpl.LocationDataBuilder().setLatitude(latitude).setLongitude(longitude)
            .setAccuracy(12f).setLocationDate(date).setProvider("gps").setAddressString(address).build()
        val eventContext = EventContextImpl.EventContextBuilder().setLocation(location).setSourceId(0).build() as EventContext
        UmdDbAdapter.getInstance(context)!!.emergencyEventAdapter.save(EmergencyEventDataVO.Builder()
            .withActivation(activation).withType(EventType.EMERGENCY).withEventDate(date)
            .withLocations(listOf(location)).withEventContexts(listOf(eventContext)).build())
    }

    private fun field(owner: Any, name: String): Any = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    private fun row(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun eventsAreListedNewestFirstWithDateTimeAndAddress() {
        store(older, EventActivation.MANUAL, 48.137, 11.575, "Marienplatz 1, 80331 München")
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, "Pariser Platz 1, 10117 Berlin")
        val list = Robolectric.setupActivity(EventLogActivity::class.java).findViewById<RecyclerView>(R.id.eventRecyclerListView)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("11.06.2024", "08:05:40", "Ort: Pariser Platz 1, 10117 Berlin"),
            listOf(R.id.event_date, R.id.event_time, R.id.event_location).map { row(list, 0, it) })
        assertEquals(listOf("03.05.2024", "14:25:10", "Ort: Marienplatz 1, 80331 München"),
            listOf(R.id.event_date, R.id.event_time, R.id.event_location).map { row(list, 1, it) })
    }

    @Test
    fun missingAddressIsLookedUpAndStored() {
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, null)
        val screen = Robolectric.buildActivity(EventLogActivity::class.java).create()
        val list = screen.get().findViewById<RecyclerView>(R.id.eventRecyclerListView)
        val geocoder = field(field(list.adapter!!, "geocoder"), "geocoder") as Geocoder
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply {
            setAddressLine(0, "Pariser Platz 1")
            setAddressLine(1, "10117 Berlin")
        }))
        screen.start().postCreate(null).resume().visible()

        // the lookup runs in the background and announces the address on the main looper
        val end = System.currentTimeMillis() + 10_000
        while (row(list, 0, R.id.event_location) == "Ort: Adresse unbekannt" && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Ort: Pariser Platz 1, 10117 Berlin", row(list, 0, R.id.event_location))
        assertEquals("Pariser Platz 1, 10117 Berlin",
            UmdDbQueries.getEmergencyEvents(context)!!.single().mainLocation.addressString)
    }

    @Test
    fun tappedEventShowsItsDetailsAndMarker() {
        store(newer, EventActivation.AUTOMATIC, 52.5163, 13.3777, "Pariser Platz 1, 10117 Berlin")
        val log = Robolectric.setupActivity(EventLogActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        log.findViewById<RecyclerView>(R.id.eventRecyclerListView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val details = Robolectric.buildActivity(EventLogDetailActivity::class.java, shadowOf(log).nextStartedActivity).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals("Ereignis des Fahrzeugs unbekannt", text(R.id.event_details_for))
        assertEquals("11.06.2024 - 08:05:40", text(R.id.event_date))
        assertEquals("Automatisch ausgelöst", text(R.id.event_activation))
        assertEquals("Pariser Platz 1, 10117 Berlin", text(R.id.event_location))
        assertEquals("Breitengrad: 52.5163", text(R.id.event_location_latitude))
        assertEquals("Längengrad: 13.3777", text(R.id.event_location_longitude))

        lateinit var map: GoogleMap
        (details.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        val marker = map.markers.single().position
        assertEquals(52.5163 to 13.3777, marker.latitude to marker.longitude)
    }
}
