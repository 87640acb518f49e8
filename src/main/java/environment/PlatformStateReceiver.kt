package environment

import account.ActiveAccountSwitch
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.telephony.TelephonyManager
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import services.AppServices
import telephony.SimStateProvider

/**
 * The platform's states in the state machine: currentStates gives them when the app starts, and the
 * registered receiver posts each change the platform broadcasts for the Bluetooth adapter, airplane
 * mode and the SIM card; the telephone network is read again with the SIM state.
 */
class PlatformStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val events = when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> arrayOf(bluetooth())
            Intent.ACTION_AIRPLANE_MODE_CHANGED -> arrayOf(airplaneMode(context))
            SIM_STATE_CHANGED -> arrayOf(sim(context), network(context))
            else -> return
        }
        EnvironmentStateMachine.getInstance().postEvent(context, *events)
    }

    companion object {
        /** The platform's broadcast of a changed SIM state. */
        private const val SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"

        val changes = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            addAction(SIM_STATE_CHANGED)
        }

        /**
         * The platform's states, whether the store knows of a newer app version, and the active
         * account's user state; no user state while no account is active.
         */
        fun currentStates(context: Context): Array<EnvironmentStateEvent> {
            val store = AppServices.appStore
            val update = if (store.activationAttempts > store.appVersionCode) EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED
                else EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED
            val user = store.accountSid.takeIf { it != -1L }?.let { ActiveAccountSwitch.userState(it) }
            return listOfNotNull(bluetooth(), airplaneMode(context), sim(context), network(context), update, user).toTypedArray()
        }

        private fun bluetooth() = if (AppServices.bluetoothScanService.isBluetoothEnabled()) EnvironmentStateEvent.BLUETOOTH_ENABLED
            else EnvironmentStateEvent.BLUETOOTH_DISABLED

        private fun airplaneMode(context: Context) =
            if (Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0) EnvironmentStateEvent.AIRPLANE_MODE_ENABLED
            else EnvironmentStateEvent.AIRPLANE_MODE_DISABLED

        private fun sim(context: Context) = if (SimStateProvider(context).simState == TelephonyManager.SIM_STATE_READY) EnvironmentStateEvent.SIM_VALID
            else EnvironmentStateEvent.SIM_INVALID

        private fun network(context: Context) =
            if ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperator.isNullOrEmpty()) EnvironmentStateEvent.TELEPHONE_NETWORK_NOT_AVAILABLE
            else EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE
    }
}
