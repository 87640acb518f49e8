/*
 * The closing function test screen, shown after a positive result. The done button grants full
 * access, activates an account still in registration, posts the account and sensor scanning
 * events, refreshes the device cache and moves on to the overview. A Bluetooth link and hint text
 * sit beside it. Clicking the link hides it when Bluetooth is off while scanning is active, and
 * clearAndReload shows it again whenever Bluetooth is off.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.di.ServiceLocator
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import services.AppServices
import devicecache.DeviceCacheManager
import environment.EnvironmentStateMachine

class FunctionTestPositiveResultActivity : AbstractActivity(), View.OnClickListener {

    private lateinit var doneButton: Button
    private lateinit var activateBluetooth: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_test_positive_result_activity)
        setupToolbar(false)
        setupViews()
    }

    private fun setupViews() {
        doneButton = findViewById<Button>(R.id.function_test_result_close)
        doneButton.setOnClickListener(this)
        activateBluetooth = findViewById(R.id.function_test_activate_bluetooth)
        activateBluetooth.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        } else if (view == doneButton) {
            AppServices.appStore.activationState = ActivationState.FULL_ACCESS
            val activeAccount = ServiceLocator.accountService.getActiveAccount()
            // A null active account yields null here, so the state change and the
            // CURRENT_USER_IS_ACTIVE event are skipped. Only an account in registration is
            // switched to active, using the sid kept in the app store.
            if (activeAccount?.state === AccountState.IN_REGISTRATION) {
                ServiceLocator.accountService.setAccountState(AppServices.appStore.accountSid, AccountState.ACTIVE)
                EnvironmentStateMachine.getInstance().postEvent(applicationContext, EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE)
            }
            // These two events and the cache refresh happen for every account, after any state
            // change above.
            EnvironmentStateMachine.getInstance().postEvent(applicationContext, EnvironmentStateEvent.ACCOUNT_STATE_CHANGED_MESSAGE)
            EnvironmentStateMachine.getInstance().postEvent(applicationContext, EnvironmentStateEvent.START_SENSOR_SCANNING)
            DeviceCacheManager.getInstance().refresh(applicationContext)
            startActivity(Intent(this, OverviewActivity::class.java))
            finish()
        } else if (view == activateBluetooth) {
            val bluetoothScanService = AppServices.bluetoothScanService
            // With Bluetooth on, or with scanning inactive, the click changes nothing.
            if (!bluetoothScanService.isBluetoothEnabled() && bluetoothScanService.isActive()) {
                activateBluetooth.setClickable(false)
                activateBluetooth.setEnabled(false)
                activateBluetooth.visibility = View.GONE
                val textView = findViewById<TextView>(R.id.function_test_result_hint_bluetooth)
                textView.setText(R.string.function_test_result_hint_activate_bluetooth)
            }
        }
    }

    /**
     * While Bluetooth is off, this shows the link with the inactive hint. Once Bluetooth is on,
     * only the hint switches to the activate text, and the link stays as it was.
     */
    override fun clearAndReload() {
        val textView = findViewById<TextView>(R.id.function_test_result_hint_bluetooth)
        val bluetoothScanService = AppServices.bluetoothScanService
        if (!bluetoothScanService.isBluetoothEnabled()) {
            activateBluetooth.setClickable(true)
            activateBluetooth.setEnabled(true)
            activateBluetooth.visibility = View.VISIBLE
            textView.setText(R.string.function_test_result_hint_inactivate_bluetooth)
        } else {
            textView.setText(R.string.function_test_result_hint_activate_bluetooth)
        }
    }
}
