/*
 * Shows the SIM card and sensor firmware checks. AbstractActivity calls clearAndReload on each
 * resume, which builds fresh validation objects and runs them against their result views. Each
 * check reports back through onValidationFinished, which only logs.
 */
package de.weltalor.umd.layer.app.ui.overview

import android.os.Bundle
import common.ValidationCallback
import de.weltalor.umd.R
import de.weltalor.umd.activity.systemvalidation.SensorVersionValidation
import de.weltalor.umd.activity.systemvalidation.SimCardValidation
import de.weltalor.umd.activity.systemvalidation.SystemValidationResult
import de.weltalor.umd.layer.app.ui.AbstractActivity
import logging.Logger

/**
 * The system state: the results of the SIM card and sensor firmware validations, run again on
 * every resume.
 */
class SystemStateActivity : AbstractActivity(), ValidationCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_state_activity)
        setupToolbar(true)
    }

    override fun clearAndReload() {
        // run validates, shows the result and reports it before returning, so the SIM result is
        // logged before the firmware check starts.
        SimCardValidation(this, this).run(findViewById(R.id.system_state_sim_result))
        SensorVersionValidation(this, this).run(findViewById(R.id.system_state_sensor_firmware_result))
    }

    override fun onValidationFinished(testName: String, result: SystemValidationResult) {
        Logger.debug(testName, result.name)
    }
}
