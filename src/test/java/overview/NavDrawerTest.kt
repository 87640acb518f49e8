/*
 * Tests the overview screen's navigation drawer: the account header shows the active account's
 * plate, picking another account makes it active and posts USER_CHANGED, each row opens its
 * screen, and Back closes an open drawer without leaving. Accounts are set up and the overview is
 * opened through the launcher by the RegisteredStart helpers. After each test, close() takes the
 * overview through pause, stop and destroy.
 */
package overview

import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.di.ServiceLocator
import backend.Backend
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.debug.DebugCountryDetectionActivity
import de.weltalor.umd.layer.app.ui.guests.GuestManagementActivity
import de.weltalor.umd.layer.app.ui.information.InformationActivity
import de.weltalor.umd.layer.app.ui.log.EventLogActivity
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.registration.account.RegisterAccountActivity
import de.weltalor.umd.layer.app.ui.settings.SettingsActivity
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import environment.EventMessage
import java.time.Duration
import java.util.Observer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NavDrawerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test must assign it, because close() reads it after every test.
     */
    private lateinit var controller: ActivityController<OverviewActivity>

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    @Test
    fun headerShowsTheAccountAndPickingAnotherMakesItActive() {
        RegisteredStart.register("C0FFEE", "R5J9D2LV")
        // The account registered last is the active one, so the header shows A1B2C3's plate.
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        controller = RegisteredStart.overview()
        val overview = controller.get()
        assertEquals("B-AB1234", overview.findViewById<TextView>(R.id.material_drawer_account_header_email).text.toString())

        val events = mutableListOf<Any>()
        val observer = Observer { _, message -> events.add(((message as android.os.Message).obj as EventMessage).event) }
        EnvironmentStateMachine.getInstance().register(observer, EnvironmentStateEvent.USER_CHANGED)
        // Clicking the header opens the account list, whose rows are found by their plate text.
        overview.findViewById<View>(R.id.material_drawer_account_header).performClick()
        // "M-XY42" is the row for C0FFEE here, and picking it makes C0FFEE active.
        RegisteredStart.row(overview, "M-XY42").performClick()
        EnvironmentStateMachine.getInstance().unregister(observer)
        assertEquals("C0FFEE", ServiceLocator.accountService.getActiveAccount()!!.accountID)
        // The switch posts exactly one USER_CHANGED.
        assertEquals(listOf(EnvironmentStateEvent.USER_CHANGED), events)
    }

    @Test
    fun theOverviewOpensWithTheActiveAccountStillInRegistration() {
        RegisteredStart.register("C0FFEE", "R5J9D2LV")
        // a second account, registered as the drawer's "register account" does, its function test not yet done
        Backend.register("A1B2C3", "K7M2P9QX")
        controller = RegisteredStart.overview()
        // The account registered last becomes active even though its function test is unfinished.
        assertEquals(AccountState.IN_REGISTRATION, ServiceLocator.accountService.getActiveAccount()!!.state)
        assertEquals("B-AB1234", controller.get().findViewById<TextView>(R.id.material_drawer_account_header_email).text.toString())
    }

    @Test
    fun eachItemOpensItsScreenAndBackClosesTheDrawer() {
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        // tall enough for every drawer row to be laid out
        RuntimeEnvironment.setQualifiers("+h1000dp")
        controller = RegisteredStart.overview()
        val overview = controller.get()
        // at home, where registering another account is offered
        RegisteredStart.at(52.52, 13.405)
        mapOf(R.string.emergency_log_name to EventLogActivity::class.java,
            R.string.information_name to InformationActivity::class.java,
            R.string.register_account_name to RegisterAccountActivity::class.java,
            R.string.manage_guests_user_name to GuestManagementActivity::class.java,
            R.string.settings_name to SettingsActivity::class.java,
            R.string.debug_name to DebugCountryDetectionActivity::class.java).forEach { (item, screen) ->
            RegisteredStart.row(overview, context.getString(item)).performClick()
            // Each click is checked against the next recorded start, so every row must start its
            // screen before the next row is clicked.
            assertEquals(screen.name, shadowOf(overview).nextStartedActivity.component!!.className)
        }

        RegisteredStart.drawer(overview).openDrawer(GravityCompat.START, false)
        assertTrue(RegisteredStart.drawer(overview).isDrawerOpen(GravityCompat.START))
        // With the drawer open, Back closes it rather than finishing the activity.
        overview.onBackPressed()
        // the drawer slides while it is drawn
        repeat(60) {
            overview.window.decorView.draw(Canvas())
            shadowOf(overview.mainLooper).idleFor(Duration.ofMillis(16))
        }
        assertFalse(RegisteredStart.drawer(overview).isDrawerOpen(GravityCompat.START))
        // Back was spent on the drawer, so the overview stays.
        assertFalse(overview.isFinishing)
    }
}
