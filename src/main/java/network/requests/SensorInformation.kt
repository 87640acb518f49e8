/*
 * Carries a sensor's account id, hardware and firmware versions and embedded id under their JSON
 * names; UpdatePushReferenceRequest sends an array of these.
 */
package network.requests

import com.google.gson.annotations.SerializedName

class SensorInformation {

    @SerializedName("accountID")
    private var accountId: String? = null

    @SerializedName("sensorHardwareVersion")
    private var sensorHardwareVersion: String? = null

    @SerializedName("sensorFirmwareVersion")
    private var sensorFirmwareVersion: String? = null

    @SerializedName("sensorEmbeddedID")
    private var sensorEmbeddedId: String? = null
}
