/*
 * A started service that keeps the function test call in the foreground and then watches for its
 * outcome. The start action puts the service in the foreground with a call-in-progress
 * notification. The monitor action waits on a background coroutine for the call result, reports a
 * successful call and opens either the awaiting-result or the negative result screen, then stops
 * itself. The monitoring flag in the companion is set by both actions and cleared only after the
 * monitor coroutine finishes. FunctionTestCallingActivity reads this flag to decide whether the
 * call is still being watched.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.di.ServiceLocator
import app.dto.EventRecord
import app.errors.RequestErrorMessage
import app.rpc.SendFunctionTestEmergencyMessageHandler
import logging.Logger
import network.requests.NetworkRequest
import network.requests.SendFunctionTestEmergencyMessageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FunctionTestCallService : Service() {
    companion object {
        /**
         * Kept in the companion, so it lives for the whole process, outlasts any one service
         * instance and can be read by the activities.
         */
        private var monitoring = false
        fun setMonitoring(monitoring: Boolean) {
            Companion.monitoring = monitoring
        }

        val isMonitoring: Boolean
            get() = monitoring
    }

    /**
     * The report only has to reach the backend; its answer comes back as a push message.
     */
    private val reportHandler = object : SendFunctionTestEmergencyMessageHandler {
        override fun handleSendFunctionTestEmergencyMessage(request: SendFunctionTestEmergencyMessageRequest, response: EventRecord) {}

        override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
            Logger.warn("FunctionTestCallService", errorResponse.getErrorMessage(applicationContext))
        }
    }

    /**
     * Binding is not supported; the service is driven only by start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val command = intent.action
        // A start intent without an action does nothing.
        if (command != null) {
            when (command) {
                "FunctionTestCallService.action.start" -> {
                    val notificationSender = ServiceLocator.notificationSender
                    val notification: Notification =
                            notificationSender.buildFunctionTestCallInProgressNotification(applicationContext)
                    startForeground(1337, notification)
                    monitoring = true
                }
                "FunctionTestCallService.action.monitor" ->
                    run {
                        monitoring = true
                        // A fresh scope on the default dispatcher runs waitForCallResult off the
                        // main thread. The scope is not tied to the service lifecycle.
                        val scope = CoroutineScope(Dispatchers.Default)
                        scope.launch {
                            val functionTestHandler = ServiceLocator.functionTestHandler
                            val success = functionTestHandler.waitForCallResult(applicationContext)
                            val nextIntent: Intent
                            if (success) {
                                // Only a successful call is reported; the awaiting-result screen
                                // then polls for the backend's verdict.
                                functionTestHandler.reportTestCall(applicationContext, reportHandler)
                                nextIntent = Intent(applicationContext, FunctionTestAwaitingResultActivity::class.java)
                            } else {
                                nextIntent = Intent(applicationContext, FunctionTestNegativeResultActivity::class.java)
                            }
                            // NEW_TASK is needed to start an activity from a service context.
                            // CLEAR_TASK drops the earlier screens of that task, including the
                            // calling screen.
                            nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(nextIntent)
                            stopSelf()
                            setMonitoring(false)
                        }
                    }
            }
        }
        // The system does not recreate the service after killing it, so a new start command is
        // needed.
        return START_NOT_STICKY
    }
}
