/*
 * Prepares two deactivated guest accounts, each with a pending sensor action that pairs the
 * guest's row key with the stored sensor's row key, and then lets the sensor connect. The app must
 * switch the sensor to SETUP, send one message per guest, and return to NORMAL. Afterwards the
 * pending action rows must be deleted.
 */
package de.weltalor.umd.accessory.sensor

import account.dao.Account
import app.telemetry.CorrelationIdsImpl
import de.weltalor.umd.accessory.sensor.SensorRun.MAC
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.context
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class GuestDeletionTest {

    @Test
    fun pendingGuestDeletionsRunInSetupModeAndTheRowsGo() {
        val store = AppServices.appStore
        val main = SensorRun.registeredAccount()
        val sensorSid = SensorRun.storedSensor(main)
        for (guest in listOf("D3E4F5", "A7B8C9")) {
            // Each guest is inserted as a deactivated guest of the main account, and the returned
            // sid keys the action.
            val sid = store.profileStore.insertAccount(Account(mainAccountSID = main, accountID = guest, type = AccountType.GUEST, validFrom = 2L, state = AccountState.DEACTIVATED))
            // The primary ID is the guest's row key and the secondary ID is the sensor's; both
            // sids are Long values narrowed to Int.
            UmdDbAdapter.getInstance(context)!!.sensorActionAdapter.addAction(CorrelationIdsImpl.CorrelationIdsBuilder()
                .setPrimaryId(sid.toInt()).setSecondaryId(sensorSid.toInt()).build())
        }
        val sensor = SensorRun.sensor()
        SensorRun.allowScan()
        sensor.advertise()

        assertEquals("SETUP", sensor.next().json.getString("connectionMode"))
        val deleted = listOf(sensor.next(), sensor.next())
        // Both deletion messages start with command byte 18.
        assertEquals(listOf(18, 18), deleted.map { it.payload[0].toInt() })
        // The IDs are compared as a set, so the order of the two deletions does not matter; each
        // message's text carries the guest's account ID.
        assertEquals(setOf("D3E4F5", "A7B8C9"), deleted.map { it.text }.toSet())
        assertEquals("NORMAL", sensor.next().json.getString("connectionMode"))
        // The rows for this sensor's MAC must end up empty or null; removal may lag behind the
        // last message, so it is awaited.
        await("guest rows deleted") { UmdDbQueries.getSensorActionsByMac(context, MAC).isNullOrEmpty() }
    }
}
