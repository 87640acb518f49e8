package app.bluetooth

import android.os.ParcelUuid
import util.ByteUtils
import java.util.UUID

/**
 * Defines a class which holds information about Beacons, namely iBeacons.
 * To get the information you want, you must create an instance of the
 * [IBeaconData] class via the [parse&#32;][IBeaconData.parse]
 * method.
 */
internal class IBeaconData private constructor()
{
    /**
     * The ParcelUUID of this instance. Set together with [major] and [minor].
     */
    var uuid: ParcelUuid? = null

    /**
     * The major part of the beacon address
     */
    var major: Int? = null

    /**
     * The minor part of the beacon address
     */
    var minor: Int? = null
    /**
     * Checks whether this instance is valid, i.e. whether it holds valid data.
     * This is always presumed when [major] and [minor] are both not `null`
     *
     * @return `true` when this instance is valid, `false` if not
     */
    val isValid: Boolean
        get()
        {
            // The uuid is not checked, but parse sets it together with major and minor.
            return major != null && minor != null
        }

    companion object
    {
        /**
         * Parses the specified [appleIBeaconData] to valid [IBeaconData], if available and returns it
         *
         * @param appleIBeaconData The data to parse
         *
         * @return The resulting [IBeaconData]
         */
        fun parse(appleIBeaconData: ByteArray?): IBeaconData
        {
            val data = IBeaconData()
            // 22 bytes: 2 header bytes, 16 UUID bytes, 2 major bytes and 2 minor bytes.
            if (appleIBeaconData == null || appleIBeaconData.size < 22)
            {
                return data
            }
            // Header bytes 2 and 21 (0x02, 0x15) mark iBeacon data; any other header leaves the
            // instance invalid.
            if (appleIBeaconData[0].toInt() == 2 && appleIBeaconData[1].toInt() == 21)
            {
                // This is identified as an iBeacon
                val uuidBytes = ByteArray(16)
                // Bytes 2 to 17 hold the UUID.
                System.arraycopy(appleIBeaconData, 2, uuidBytes, 0, uuidBytes.size)
                val uuidString = ByteUtils.bytesToHex(uuidBytes)
                // These cut points split 32 hex characters into the 8-4-4-4-12 UUID grouping.
                val uuidStringParts = intArrayOf(0, 8, 12, 16, 20, 32)
                val uuidString_pretty = (uuidString.substring(uuidStringParts[0], uuidStringParts[1])
                        + "-" + uuidString.substring(uuidStringParts[1], uuidStringParts[2])
                        + "-" + uuidString.substring(uuidStringParts[2], uuidStringParts[3])
                        + "-" + uuidString.substring(uuidStringParts[3], uuidStringParts[4])
                        + "-" + uuidString.substring(uuidStringParts[4], uuidStringParts[5]))
                val uuid = UUID.fromString(uuidString_pretty)
                data.uuid = ParcelUuid(uuid)
                // Major and minor are unsigned 16-bit big-endian values
                data.major = (appleIBeaconData[18].toInt() and 0xFF) * 256 + (appleIBeaconData[19].toInt() and 0xFF)
                // Example: bytes 0x01 and 0xF4 give 1 * 256 + 244 = 500; masking with 0xFF stops
                // bytes above 0x7F turning negative, so values range from 0 to 65535.
                data.minor = (appleIBeaconData[20].toInt() and 0xFF) * 256 + (appleIBeaconData[21].toInt() and 0xFF)
            }
            // Always returns an instance and never null; callers must check isValid.
            return data
        }
    }
}
