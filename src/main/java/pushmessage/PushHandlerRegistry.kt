package pushmessage

import android.content.Context
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager
import de.weltalor.umd.layer.model.push.PushMessageCode
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import environment.EnvironmentStateMachine
import services.AppServices

/**
 * Hands each push message to the handler of its code; a message no handler takes is not processed.
 */
class PushHandlerRegistry private constructor(private val handlers: Map<PushMessageCode, (Context, PushMessage) -> Boolean>) {

    fun handle(context: Context, message: PushMessage): Boolean = message.code?.let { handlers[it] }?.invoke(context, message) ?: false

    companion object {
        private val registry = PushHandlerRegistry(mapOf(PushMessageCode.FUNCTIONAL_TEST_RESULT to ::handleFunctionTestResult))

        @JvmStatic
        fun get(): PushHandlerRegistry = registry

        /**
         * The function test result for this phone's account, while the app awaits it: stored, with
         * its timestamp as the last processed one, as the awaiting screen stores a polled result.
         */
        private fun handleFunctionTestResult(context: Context, message: PushMessage): Boolean {
            val store = AppServices.appStore
            val validated = message.result
            if (validated == null || message.accountId != store.deviceId || store.activationState != ActivationState.FUNCTION_TEST_AWAITING_RESULT) {
                return false
            }
            message.timestamp?.let { store.pollTimestamp = it }
            store.activationState = if (validated) ActivationState.FUNCTION_TEST_POSITIVE_RESULT else ActivationState.FUNCTION_TEST_NEGATIVE_RESULT
            store.mobileNumberValidationState = if (validated) MobileNumberValidationState.VERIFIED else MobileNumberValidationState.NOT_VERIFIED
            EnvironmentStateMachine.getInstance().postEvent(context,
                if (validated) EnvironmentStateEvent.PHONE_NUMBER_VALIDATED else EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED)
            if (!validated) {
                AccessoryCommunicationManager.getInstance().onForcedDisconnect()
            }
            return true
        }
    }
}
