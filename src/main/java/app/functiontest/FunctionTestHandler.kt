/*
 * Declares the three function-test steps (start the call, wait for its outcome, report it), which
 * FunctionTestController implements and ServiceLocator exposes.
 */
package app.functiontest

import android.content.Context
import app.rpc.SendFunctionTestEmergencyMessageHandler
import java.io.UnsupportedEncodingException

/**
 * Starts, watches and reports the function test call.
 */
interface FunctionTestHandler {

  @Throws(UnsupportedEncodingException::class)
  fun startTestCall(applicationContext: Context)
  fun waitForCallResult(applicationContext: Context): Boolean
  fun reportTestCall(applicationContext: Context, callback: SendFunctionTestEmergencyMessageHandler)

}
