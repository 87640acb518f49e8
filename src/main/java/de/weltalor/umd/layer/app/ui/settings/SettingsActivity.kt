/*
 * Shows a stop-scan switch bound to the stored setting, and a button that sends the support mail
 * with the store's device id.
 */
package de.weltalor.umd.layer.app.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.di.ServiceLocator
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import services.AppServices

/**
 * The user's settings: whether the scan stops once the sensor is connected, and the support mail
 * with the Bluetooth logs.
 */
class SettingsActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setupToolbar(true)
        val stopScan = findViewById<CompoundButton>(R.id.settings_stop_scan_after_connect)
        // The stored value is set before the listener is attached, so showing it does not write it
        // back, while each later toggle is saved at once.
        stopScan.isChecked = AppServices.settings().isStopScanAfterConnect()
        stopScan.setOnCheckedChangeListener { _, checked -> AppServices.settings().setStopScanAfterConnect(checked) }
        findViewById<View>(R.id.settings_send_bluetooth_logs).setOnClickListener {
            ServiceLocator.nordaRexManager.sendSupportMail(this, AppServices.appStore.deviceId)
        }
    }
}
