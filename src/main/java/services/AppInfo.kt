package services

import android.content.Context
import de.weltalor.umd.R

/**
 * The app and device facts the backend requests carry: the ids from res/values/integers.xml, the
 * rest read from the store.
 */
class AppInfo(context: Context) {
    private val resources = context.resources

    fun appDeviceId(): String = AppServices.appStore.appDeviceId

    /** The last processed push timestamp. */
    fun lastTimestamp(): Long = AppServices.appStore.pollTimestamp

    fun pushReference(): String = AppServices.appStore.pushReference

    fun osVersion(): String = AppServices.appStore.platform

    fun appVersion(): String = AppServices.appStore.appVersion

    fun smartphoneManufacturer(): String = AppServices.appStore.smartphoneManufacturer

    fun smartphoneModel(): String = AppServices.appStore.smartphoneModel

    fun deviceManufacturerId(): Int = resources.getInteger(R.integer.device_manufacturer_id)

    fun deviceModelId(): Int = resources.getInteger(R.integer.device_model_id)

    fun sensorManufacturerId(): Int = resources.getInteger(R.integer.sensor_manufacturer_id)

    fun sensorModelId(): Int = resources.getInteger(R.integer.sensor_model_id)

    fun appInsuranceId(): Int = resources.getInteger(R.integer.app_insurance_id)
}
