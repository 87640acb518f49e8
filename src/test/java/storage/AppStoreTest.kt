/*
 * Exercises the app's store under Robolectric. It covers simple values written and read back, the
 * one-time migration of legacy preference keys when the application is created, and account rows
 * going through the profile store. It also checks that one SQLite file holds both the legacy
 * tables and the newer schema. initStore calls AppServices.init before every test, and each test
 * reaches the store through AppServices.appStore.
 */
package storage

import account.dao.Account
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import de.weltalor.umd.data.db.SqlScripts
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import de.weltalor.umd.layer.app.UMDApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.AppPreferences
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class AppStoreTest {
    private val application = RuntimeEnvironment.getApplication() as UMDApplication
    private val context: Context = application

    @Before
    fun initStore() {
        AppServices.init(context)
    }

    @Test
    fun readersGetWhatTheJobsWrote() {
        val store = AppServices.appStore
        // registration and account switch write the active sid, the push handler the last timestamp
        store.accountSid = 7L
        store.pollTimestamp = 9L
        assertEquals(7L, store.accountSid)
        assertEquals(9L, store.pollTimestamp)
        // registration stores the SIM id; the function test reads it back as the last session token
        store.simId = "sim-1"
        assertEquals("sim-1", store.simId)
        // the migration writes the firmware file version; the support mail reads it
        store.setSensorFirmwareMajorVersion(3)
        store.activationAttempts = 5
        assertEquals("3.5", "${store.sensorFirmwareMajorVersion}.${store.sensorFirmwareMinorVersion}")
    }

    @Test
    fun migrationStoresTermVersionsAndRunsOnce() {
        // a store of the legacy version, with the legacy keys, at the next start
        AppServices.appStore.schemaVersion = 1
        val legacy = context.getSharedPreferences("de.weltalor.umd", Context.MODE_PRIVATE)
        // The legacy file records term version 1 as accepted. After onCreate, both accepted term
        // versions must equal the current resource integers, and the SIM id must be copied into
        // the store.
        legacy.edit().putInt("LegalAcceptedOfAppVersion", 1).putString("SimIdentification", "sim-2").commit()
        application.onCreate()
        val prefs = AppPreferences(context)
        assertEquals(context.resources.getInteger(R.integer.use_term_version), prefs.useTermVersionAccepted)
        assertEquals(context.resources.getInteger(R.integer.security_term_version), prefs.securityTermVersionAccepted)
        assertEquals("sim-2", AppServices.appStore.simId)

        // The legacy SIM id is changed and the app is started again, but the store must still hold
        // "sim-2": the second onCreate does not copy legacy keys again.
        legacy.edit().putString("SimIdentification", "sim-3").commit()
        application.onCreate()
        assertEquals("sim-2", AppServices.appStore.simId)
    }

    @Test
    fun accountInsertedThroughProfileStoreIsReadBack() {
        val account = Account(accountID = "A-1", type = AccountType.MAIN_USER, validFrom = 1L, state = AccountState.ACTIVE)
        // insertAccount returns the generated sid. The two reads check that the same row is found
        // by sid and by its account ID.
        val sid = AppServices.appStore.profileStore.insertAccount(account)
        assertEquals("A-1", AppServices.appStore.profileStore.getAccountBySid(sid).accountID)
        assertEquals(sid, AppServices.appStore.profileStore.getAccountByAccountId("A-1").sid)
    }

    @Test
    fun legacyTablesLiveInTheSameDatabase() {
        val db = AppServices.appStore.database.openHelper.writableDatabase
        // A row inserted directly into the legacy EmergencyEvent table must show up in
        // EmergencyDataView, where its UserAccountId column is exposed as Event_UserAccountId.
        db.execSQL("INSERT INTO EmergencyEvent (UserAccountId, EventDate) VALUES (?, ?)", arrayOf<Any>(7, 100))
        db.query("SELECT Event_UserAccountId FROM EmergencyDataView").use { cursor ->
            cursor.moveToFirst()
            assertEquals(7, cursor.getInt(0))
        }
        // The database opened through the store's open helper must report version 4.
        assertEquals(4, db.version)
    }

    @Test
    fun aVersion3DatabaseOpensWithRoomsTablesAndKeepsItsRows() {
        // the file an older version of the app left: the legacy adapter's tables, one event in them
        val file = context.getDatabasePath("emergencyhelper.db")
        file.parentFile!!.mkdirs()
        // The file is deleted first so that it holds only the tables and the one row created
        // below.
        file.delete()
        // Five legacy create scripts build the tables. The event row uses the codes for a manual
        // emergency activation. Version 3 marks the file as the older schema.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(SqlScripts.firstCreateStatement, SqlScripts.secondCreateStatement, SqlScripts.thirdCreateStatement,
                SqlScripts.fourthCreateStatement, SqlScripts.sixthCreateStatement).forEach { db.execSQL(it) }
            db.execSQL("INSERT INTO EmergencyEvent (EventDate, EventActivationID, EventContextID, IsCancelled) VALUES (?, ?, ?, 0)",
                arrayOf(1000L, EventActivation.MANUAL.code, EventType.EMERGENCY.code))
            db.version = 3
        }
        // The static field instance of UmdDbAdapter is set to null by reflection, so the next
        // query cannot reuse an adapter kept from an earlier test.
        UmdDbAdapter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

        // The legacy event must still be there, read back with date 1000. The profile store must
        // also open on the same file, and its query must find 0 active accounts.
        assertEquals(1000L, UmdDbQueries.getEmergencyEvents(context)!!.single().eventDate)
        assertEquals(0, AppServices.appStore.profileStore.countActiveAccounts())
    }
}
