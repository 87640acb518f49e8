package util

import java.nio.ByteBuffer

object ByteUtils
{
    /**
     * The four bytes of the value, most significant first: 500 gives 00 00 01 F4.
     */
    fun intToBytes(value: Int): ByteArray
    {
        return ByteBuffer.allocate(4).putInt(value).array()
    }

    /**
     * Two upper-case hex digits per byte, in order: 01 F4 gives "01F4".
     */
    fun bytesToHex(bytes: ByteArray): String
    {
        return bytes.joinToString("") { "%02X".format(it) }
    }
}
