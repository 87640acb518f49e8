package overview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import backend.Backend
import country.CountryIdentificationService
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.layer.app.ui.LauncherActivity
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestAwaitingResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestPositiveResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import services.AppServices

/** A registered account past its function test, and the screen the launcher opens for it. */
object RegisteredStart {

    /**
     * Registers the account with the backend stand-in as the registration screens do; the backend
     * then judges its test call positive, the awaiting screen takes that result and the positive
     * result screen ends the function test.
     */
    fun register(accountId: String, activationCode: String) {
        val context = RuntimeEnvironment.getApplication()
        // The legacy adapter keeps the database of the first application it met; each test has a new one.
        UmdDbAdapter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        AppServices.settings().run {
            setAcceptedTermsVersion(currentTermsVersion())
            setAcceptedSecurityTerm(getCurrentSecurityTerm())
        }
        Backend.register(accountId, activationCode)
        Backend.server.addFunctionTestResult(accountId, true)
        val awaiting = Robolectric.buildActivity(FunctionTestAwaitingResultActivity::class.java).setup()
        var result: Intent? = null
        Backend.await { result = result ?: shadowOf(context).nextStartedActivity; result != null }
        val positive = Robolectric.buildActivity(FunctionTestPositiveResultActivity::class.java, result).setup()
        positive.get().findViewById<View>(R.id.function_test_result_close).performClick()
        listOf(awaiting, positive).forEach { it.pause().stop().destroy() }
        // the overview that the positive result screen asks for is opened by the launcher instead
        while (shadowOf(context).nextStartedActivity != null) continue
    }

    /** Starts the launcher and the screen it asks for, which must be the overview. */
    fun overview(): ActivityController<OverviewActivity> {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(OverviewActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(OverviewActivity::class.java, next).setup()
    }

    /** A GPS fix as the platform's location manager reports it, once the outlines that the app's start loads are there. */
    fun at(latitude: Double, longitude: Double) {
        Backend.await { CountryIdentificationService.getInstance().getCountryPolygons().size() > 0 }
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The call the app placed last, and that it placed no other. */
    fun placedCall(): String {
        val context = RuntimeEnvironment.getApplication()
        val call = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertNull(shadowOf(context).nextStartedActivity)
        return call.data!!.schemeSpecificPart
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The clickable row of the screen that shows the text. */
    fun row(activity: Activity, text: String): View {
        shadowOf(activity.mainLooper).idle()
        var view: View = views(activity.window.decorView).first { it is TextView && it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        return view
    }

    fun drawer(activity: Activity) = views(activity.window.decorView).filterIsInstance<DrawerLayout>().single()
}
