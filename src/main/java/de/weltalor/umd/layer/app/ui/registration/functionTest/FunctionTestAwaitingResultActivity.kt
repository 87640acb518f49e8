/*
 * Waits for the backend's function test result by polling push messages. onCreate posts a first
 * poll at once. Each answer or error comes back to this activity as the GetPushMessagesHandler,
 * which either finds a result message or schedules another poll through the same Handler. Once a
 * result is known, the activation and number validation states are stored, an environment event is
 * posted and the matching result screen replaces this one. Clearing the Handler stops further
 * polls, both when a result is found and when the screen is destroyed.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import app.dto.MessageListResponse
import app.errors.RequestErrorMessage
import app.di.ServiceLocator
import app.rpc.GetPushMessagesHandler
import de.weltalor.umd.R
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.model.push.PushMessageCode
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import services.AppServices
import environment.EnvironmentStateMachine
import network.requests.GetPushMessagesRequest
import network.requests.NetworkRequest
import logging.Logger

class FunctionTestAwaitingResultActivity : AbstractActivity(), GetPushMessagesHandler  {

    companion object {
        private const val LOG_TAG = "FunctionTestAwaitingResultActivity"
    }

    /**
     * Counts failed or empty polls; retryOrFail gives up when this reaches 3.
     */
    private var retryCount: Int = 0
    /**
     * Created together with the activity, so it posts onto that thread's looper, and every poll is
     * started there.
     */
    private val handler = Handler()
    private lateinit var runnable: PushPollRunnable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setViews()

        runnable = PushPollRunnable(applicationContext, this)
        handler.postDelayed(runnable, 0)
    }

    /** Pending polls end with the screen. */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        // A poll sent before the screen was left is not followed up.
        if (isDestroyed) return
        Logger.error(LOG_TAG, "Error retrieving the push messages: ${errorResponse.getErrorMessage(this)}")
        retryOrFail()
    }

    override fun handleGetPushMessages(request: GetPushMessagesRequest, response: MessageListResponse) {
        if (isDestroyed) return
        val accountId = AppServices.appStore.deviceId
        val list = response.messageList
        var found = false
        var timestamp: Long = 0
        var result = false

        // Among result messages for this device's account that have both a result and a timestamp,
        // the one with the latest timestamp wins. Example: results true at 100 and false at 200
        // give result false and timestamp 200.
        list?.forEach{ message ->
            if (message.code === PushMessageCode.FUNCTIONAL_TEST_RESULT) {
                // Any queued retry poll is dropped as soon as a result message is seen.
                handler.removeCallbacksAndMessages(null)
                found = true
                val correctAccountId = accountId == message.accountId
                if (correctAccountId && message.result != null && message.timestamp != null) {
                    if (timestamp < message.timestamp) {
                        result = message.result
                        timestamp = message.timestamp
                    }
                }
            }
        }

        // A result message that fails the account or null checks still counts as found. It leaves
        // result false and timestamp 0, so the negative result screen follows.
        if (found) {
            // The next function test polls only for messages after the one taken here.
            if (timestamp > 0) {
                AppServices.appStore.pollTimestamp = timestamp
            }
            showResult(result)
        } else {
            retryOrFail()
        }
    }

    /**
     * Both branches store the activation and validation states and post the matching environment
     * event. The negative branch also forces the accessory to disconnect. finish() keeps this
     * screen out of the back stack.
     */
    private fun showResult(success: Boolean) {
        var resultActivitiyIntent: Intent
        if (success) {
            AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_POSITIVE_RESULT
            AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.VERIFIED
            EnvironmentStateMachine.getInstance().postEvent(applicationContext, EnvironmentStateEvent.PHONE_NUMBER_VALIDATED)
            resultActivitiyIntent = Intent(this, FunctionTestPositiveResultActivity::class.java)
        } else {
            AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_NEGATIVE_RESULT
            AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.NOT_VERIFIED
            EnvironmentStateMachine.getInstance().postEvent(applicationContext, EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED)
            AccessoryCommunicationManager.getInstance().onForcedDisconnect()
            resultActivitiyIntent = Intent(this, FunctionTestNegativeResultActivity::class.java)
        }
        startActivity(resultActivitiyIntent)
        finish()
    }

    /**
     * Each run sends one push message request, and the reply goes to the callback, which is the
     * activity.
     */
    private class PushPollRunnable constructor(private val context: Context, private val callback: GetPushMessagesHandler) : Runnable {

        override fun run() {
            // Requires an active account, because the !! throws if there is none. The security
            // token is looked up by the account's sid.
            val account = ServiceLocator.accountService.getActiveAccount()!!
            AppServices.network().getPushMessages(GetPushMessagesRequest(account.accountID, AppServices.appStore.getSecurityTokenFor(account.sid)), context, callback)
        }
    }

    private fun retryOrFail() {
        // Trace: the first failure sets 1 and reposts after 15 s, the second sets 2 and reposts,
        // and the third sets 3 and shows the negative result. So at most three polls are sent.
        retryCount++
        if (retryCount >= 3) {
            // after 3 unsuccessful retries we just claim failure
            showResult(false)
        } else {
            handler.postDelayed(runnable, 15000)
        }
    }

    private fun setViews() {
        setContentView(R.layout.function_test_awaiting_result)
        setupToolbar(false)
        findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE
    }

}
