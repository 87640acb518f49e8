/*
 * Runs the phone-call function test in three steps. startTestCall starts FunctionTestCallService,
 * places the test call and sets the activation state. waitForCallResult then polls the call state
 * and rates the call by its duration. reportTestCall sends a TEST event to the backend. The steps
 * communicate through AppServices.appStore: each one writes activationState, and the failure path
 * also resets mobileNumberValidationState.
 */
package app.functiontest

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallService
import de.weltalor.umd.util.EventType
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import logging.Logger
import network.requests.SendFunctionTestEmergencyMessageRequest
import app.rpc.SendFunctionTestEmergencyMessageHandler
import services.AppServices
import java.io.UnsupportedEncodingException

class FunctionTestController : FunctionTestHandler {

  @Throws(UnsupportedEncodingException::class)
  override fun startTestCall(applicationContext: Context) {

    // start the FunctionTestCall-Service
    var intent = Intent(applicationContext, FunctionTestCallService::class.java)
    // The service is started first with the start action and then with the monitor action, both
    // before the call is placed.
    intent.action = "FunctionTestCallService.action.start"
    ContextCompat.startForegroundService(applicationContext, intent)

    // let the same service monitor the call
    intent.action = "FunctionTestCallService.action.monitor"
    // The same Intent object is reused, with only its action changed between the two starts.
    ContextCompat.startForegroundService(applicationContext, intent)

    AppServices.phoneService.placeTestCall(applicationContext)

    // The state is set only after placeTestCall returns; if anything earlier throws, the state
    // stays unchanged.
    AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_CALL_IN_PROGRESS

  }

  /**
   * Blocks the calling thread in one-second sleeps for up to about 61 s. It returns true and sets
   * FUNCTION_TEST_AWAITING_RESULT only for a call that went off-hook and lasted over 8000 ms.
   */
  override fun waitForCallResult(applicationContext: Context): Boolean {

    var wasOnCall = false

    var telephonyManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Timing starts here, not at off-hook, so ringing time counts toward callDuration.
    var testCallPlacedAt = System.currentTimeMillis()
    // poll the call state for at most one minute
    while (System.currentTimeMillis() - testCallPlacedAt < 60000) {

      SystemClock.sleep(1000)

      if (telephonyManager.callState == TelephonyManager.CALL_STATE_OFFHOOK) {
        if (!wasOnCall) {
          Logger.info("FunctionTestProcessService", "CALL-STATE: OFFHOOK")
        }
        wasOnCall = true
      } else if (wasOnCall && telephonyManager.callState == TelephonyManager.CALL_STATE_IDLE) {
        Logger.info("FunctionTestProcessService", "CALL-STATE: IDLE")
        break
      }
    }

    // Without an IDLE break, this is the loop timeout rather than the real hang-up time.
    var testCallHangedUpAt = System.currentTimeMillis()
    var callDuration: Long = testCallHangedUpAt - testCallPlacedAt

    // Only a call that went off-hook counts, and only for strictly more than 8000 ms; exactly 8000 ms
    // fails.
    var functionTestSuccessful: Boolean = (wasOnCall && callDuration > 8000) // more than 8 seconds

    if (functionTestSuccessful) {
      Logger.info("FunctionTestProcessService", "Function test call lasted $callDuration ms and is valid.")
      AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_AWAITING_RESULT
    } else {
      Logger.info("FunctionTestProcessService", "Function test call lasted $callDuration ms and is NOT valid.")
      // A failed test also marks the number unverified.
      AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.NOT_VERIFIED
      AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_NEGATIVE_RESULT
    }

    return functionTestSuccessful
  }

  /**
   * Reads the account credentials from appStore and hands the outcome to callback; nothing is
   * returned.
   */
  override fun reportTestCall(applicationContext: Context, callback: SendFunctionTestEmergencyMessageHandler) {

    // read the own account
    val userId = AppServices.appStore.deviceId
    val securityToken = AppServices.appStore.securityToken

    // report the function test
    var triggeredAt: Long = System.currentTimeMillis()
    AppServices.phoneService.getNetworkClass(applicationContext)
    var emergencyRequest = SendFunctionTestEmergencyMessageRequest(
      userId,
      securityToken,
      false,
      EventType.TEST,
      triggeredAt,
      triggeredAt,
      62
    )
    // The request goes out through AppServices.network(), and its answer arrives only at the
    // callback passed in.
    AppServices.network().sendFunctionTestMessage(emergencyRequest, applicationContext, callback)
  }

  companion object {
  }
}
