package app.limits

import android.content.Context
import de.weltalor.umd.R

/**
 * Limits and switches the app is built with, read from the integer and bool resources.
 */
class ConfigStore(context: Context) {

    private val resources = context.resources

    fun smsLimit(): Int = resources.getInteger(R.integer.sms_limit)

    fun maxValidationCount(): Int = resources.getInteger(R.integer.max_validation_count)

    fun smsRetryLimit(): Int = resources.getInteger(R.integer.sms_retry_limit)

    /** Whether the overview shows its information fragment. */
    val isInformationEnabled: Boolean
        get() = resources.getBoolean(R.bool.information_enabled)

    /** The lowest sensor firmware minor version that needs no update. */
    val minSensorModel: Int
        get() = resources.getInteger(R.integer.min_sensor_model)

    /** The lowest sensor firmware major version that needs no update. */
    val minDeviceVersion: Int
        get() = resources.getInteger(R.integer.min_device_version)
}
