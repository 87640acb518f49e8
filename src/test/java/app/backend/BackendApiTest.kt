package app.backend

import app.dto.VehicleAccessToken
import app.errors.RequestErrorMessage
import app.rpc.SyncHandler
import backend.Backend
import de.weltalor.umd.R
import network.requests.NetworkRequest
import network.requests.RegisterSmartphoneRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class BackendApiTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun registrationCallGetsTheTokenOrTheBackendsStatusAsTheAppsText() {
        Backend.server
        var token: VehicleAccessToken? = null
        var failure: String? = null
        val handler = object : SyncHandler {
            override fun handleSync(request: RegisterSmartphoneRequest, response: VehicleAccessToken) { token = response }
            override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) { failure = errorResponse.getErrorMessage(context) }
        }
        AppServices.network().registerSmartphone(RegisterSmartphoneRequest("A1B2C3", "WRONGCOD", mobileNumber = Backend.MOBILE_NUMBER), context, handler)
        Backend.await { failure != null }
        assertEquals(context.getString(R.string.account_mobile_number_registration_unauthorized), failure)

        AppServices.network().registerSmartphone(RegisterSmartphoneRequest("A1B2C3", "K7M2P9QX", mobileNumber = Backend.MOBILE_NUMBER), context, handler)
        Backend.await { token != null }
        assertEquals(Backend.server.securityTokenOf("A1B2C3"), token!!.securityToken)
        assertEquals("B-AB1234", token!!.licensePlateNumber)
    }
}
