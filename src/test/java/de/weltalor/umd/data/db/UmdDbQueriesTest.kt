/*
 * Exercises UmdDbQueries and UmdDbAdapter against the database Room creates, writing through the
 * adapter's sub-adapters or the app's stores and reading back value objects. Each test opens
 * Room's database first, then resets the adapter singleton so it binds to that test's context.
 * Helpers build accounts, sensors that all share one MAC, and emergency events whose contexts pair
 * each location with its index. The tests check ordering, the join to network and location rows,
 * type and status filters, MAC lookups, guest permissions and address updates.
 */
package de.weltalor.umd.data.db

import account.dao.Account
import android.content.Context
import app.sensor.Sensor
import app.telemetry.CorrelationIds
import app.telemetry.CorrelationIdsImpl
import app.telemetry.EventContext
import app.telemetry.EventContextImpl
import app.telemetry.LocationData
import app.telemetry.LocationDataImpl
import app.telemetry.NetworkInfoImpl
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import de.weltalor.umd.layer.model.database.sensor.SensorState
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.util.NetworkCategory
import de.weltalor.umd.util.SensorStatus
import de.weltalor.umd.util.UserAccountStatus
import de.weltalor.umd.util.UserAccountType
import de.weltalor.umd.vo.EmergencyEventDataVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class UmdDbQueriesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val mac = "00:11:22:33:44:55"
    /**
     * Set anew before each test; the tests write through it and read through UmdDbQueries.
     */
    private lateinit var adapter: UmdDbAdapter

    @Before
    fun openDatabase() {
        // UMDApplication has created the services. Room creates the tables and views when it
        // first opens the file, so it opens it before the adapter does.
        AppServices.appStore.database.openHelper.writableDatabase
        // The adapter keeps the database of the first context it gets; each test has a new one.
        UmdDbAdapter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // getInstance is nullable; !! makes a failed open fail the setup at once.
        adapter = UmdDbAdapter.getInstance(context)!!
    }

    /**
     * Inserts through the profile store and returns the new sid. main links a guest to its main
     * account's sid and stays null otherwise.
     */
    private fun account(accountId: String, type: AccountType, state: AccountState, validFrom: Long, main: Long? = null) =
        AppServices.appStore.profileStore.insertAccount(
            Account(mainAccountSID = main, accountID = accountId, type = type, validFrom = validFrom, state = state))

    /**
     * Every sensor gets the shared MAC that findSensor and getSensorActionsByMac look up. Its "3"
     * is what sensorIsFoundByItsMac reads back as deviceName.
     */
    private fun sensor(accountSid: Long) = AppServices.appStore.sensorRepository.insert(
        Sensor(0, accountSid, 5L, "1", "3", "7", "2", SensorState.VALID, mac, true))

    /**
     * Only the latitude varies, so the tests can tell locations apart by it.
     */
    private fun location(latitude: Double): LocationData =
        LocationDataImpl.LocationDataBuilder().setLatitude(latitude).setLongitude(13.4).setProvider("gps").build()

    /** An event whose contexts pair each location with its position. */
    private fun event(date: Long, vararg locations: LocationData): EmergencyEventDataVO {
        // Each context's source id is the location's index in the vararg: in the first test 52.5
        // gets 0 and 48.1 gets 1.
        val contexts = locations.mapIndexed { order, location ->
            EventContextImpl.EventContextBuilder().setLocation(location).setSourceId(order).build() as EventContext
        }
        // With no locations both lists are empty, which is the case of the older event in the
        // first test.
        return EmergencyEventDataVO.Builder().withActivation(EventActivation.AUTOMATIC).withType(EventType.EMERGENCY)
            .withEventDate(date).withLocations(locations.toList()).withEventContexts(contexts).build()
    }

    @Test
    fun savedEventsAreReadBackNewestFirstWithTheirNetworkAndLocations() {
        // The older event is saved first with no locations or network, so reading it second shows
        // the newest-first order.
        adapter.emergencyEventAdapter.save(event(1000L))
        val newest = event(2000L, location(52.5), location(48.1))
        // Network info is set on the built event before saving and must come back with it.
        newest.setNetwork(NetworkInfoImpl.NetworkInfoBuilder()
            .setCategoryCode(NetworkCategory.MOBILE_4G.code).setSignalStrength(-51.0).build())
        adapter.emergencyEventAdapter.save(newest)

        val events = UmdDbQueries.getEmergencyEvents(context)!!
        assertEquals(listOf(2000L, 1000L), events.map { it.eventDate })
        assertEquals(NetworkCategory.MOBILE_4G.code, events[0].network.categoryCode)
        assertEquals(-51.0, events[0].network.signalStrength, 0.0)
        // Compared as a set because the order of an event's locations is not asserted.
        assertEquals(setOf(52.5, 48.1), events[0].locations.map { it.latitude }.toSet())
        assertEquals(EventActivation.AUTOMATIC, events[0].eventActivationId)
        // An event saved without locations comes back with an empty list.
        assertEquals(0, events[1].locations.size)
    }

    /**
     * A cursor opened before a write on the same database must still be readable afterwards, so
     * the save must not close or invalidate it.
     */
    @Test
    fun aCursorIsStillReadAfterAWriteOnTheSameDatabase() {
        adapter.emergencyEventAdapter.save(event(1000L))
        val events = adapter.emergencyDataAdapter.queryEmergencyData()
        adapter.emergencyEventAdapter.save(event(2000L))
        // use closes the cursor once moveToFirst has been checked.
        events.use { assertTrue(it.moveToFirst()) }
    }

    @Test
    fun accountsAreReadByTypeAndByStatus() {
        // ValidFrom 1, 2 and 3 fix the order below; only D3E4F is linked to main, and 99999 is a
        // guest with no main account.
        val main = account("A1B2C", AccountType.MAIN_USER, AccountState.ACTIVE, 1L)
        account("D3E4F", AccountType.GUEST, AccountState.NOT_VALID_YET, 2L, main)
        account("99999", AccountType.GUEST, AccountState.ACTIVE, 3L)

        // newest ValidFrom first
        assertEquals(listOf("99999", "D3E4F"),
            UmdDbQueries.getUserAccounts(context, UserAccountType.GUEST)!!.map { it.userName })
        // single() proves that only the guest has this status; its tenantId is the main account's
        // sid as Int.
        val notValidYet = UmdDbQueries.getUserAccountsByStatus(context, UserAccountStatus.NOT_VALID_YET)!!.single()
        assertEquals(main.toInt(), notValidYet.tenantId)
        assertEquals(UserAccountType.GUEST, notValidYet.accountType)
        // Two accounts are ACTIVE, A1B2C with ValidFrom 1 and 99999 with 3; the single-result
        // query must return A1B2C.
        assertEquals("A1B2C", UmdDbQueries.getUserAccountByStatus(context, UserAccountStatus.ACTIVE)!!.userName)
    }

    @Test
    fun sensorIsFoundByItsMac() {
        val owner = account("A1B2C", AccountType.MAIN_USER, AccountState.ACTIVE, 1L)
        sensor(owner)

        // The owner's sid comes back as userAccountId, and SensorState.VALID maps to
        // SensorStatus.VALID.
        val found = UmdDbQueries.findSensor(context, mac)!!
        assertEquals(owner.toInt(), found.userAccountId)
        assertEquals(SensorStatus.VALID, found.status)
        assertEquals("3", found.deviceName)
        // An unknown MAC gives null.
        assertNull(UmdDbQueries.findSensor(context, "66:77:88:99:AA:BB"))
    }

    @Test
    fun guestPermissionIsAddedAndFoundByMac() {
        val main = account("A1B2C", AccountType.MAIN_USER, AccountState.ACTIVE, 1L)
        val guest = account("D3E4F", AccountType.GUEST, AccountState.ACTIVE, 2L, main)
        val sensorSid = sensor(main)

        // A permission pairs the guest's sid as primary id with the sensor's sid as secondary id.
        adapter.sensorActionAdapter.addAction(CorrelationIdsImpl.CorrelationIdsBuilder()
            .setPrimaryId(guest.toInt()).setSecondaryId(sensorSid.toInt()).build())

        // Found from the MAC through the sensor's row; single() checks that only the added
        // permission matches.
        val permission = UmdDbQueries.getSensorActionsByMac(context, mac)!!.single() as CorrelationIds
        assertEquals(guest.toInt(), permission.primaryId)
        assertEquals(sensorSid.toInt(), permission.secondaryId)
    }

    @Test
    fun addressUpdateOfALocationIsStored() {
        val location = location(52.5)
        adapter.emergencyEventAdapter.save(event(1000L, location))

        // The address is set on the same LocationData object that was saved, and updateAddress
        // must find its row from it.
        location.setAddressString("Unter den Linden 1, Berlin")
        // The returned count of updated rows must be exactly 1.
        assertEquals(1, adapter.locationDataAdapter.updateAddress(location))
        assertEquals("Unter den Linden 1, Berlin",
            UmdDbQueries.getEmergencyEvents(context)!!.single().mainLocation.addressString)
    }
}
