package stubs.sensor

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import sensor.SensorConnection

/**
 * Stand-in for the accident sensor, a device this machine does not have. It advertises itself as an
 * iBeacon through Robolectric's LE scanner shadow, accepts the app's GATT connection through the
 * device and GATT shadows, and answers the app's protocol on that link: the app's writes to TX reach
 * it, and it answers with notifications of RX once the app has enabled them in RX's client
 * configuration descriptor. It answers CONNECT with a CONNACK carrying
 * [returnCode] and its versions, every PUBLISH with a PUBACK, FLASH_UMS with [flashStatus] and the
 * name of the firmware file, then echoes each flash block's label and, after the block past the
 * image's end, publishes [flashResult]. Once it has received a PUBLISH of LICENSE_PLATE, every later
 * CONNACK reports the plate as set ([licensePlateState] 1), as a sensor keeps the plate it is sent. [ping] and [crash] send the sensor's own PING and crash PUBLISH. Everything the app sends is
 * kept in [frames] and [blocks].
 *
 * Frame: header byte (type << 4), payload length (seven bits a byte, low group first, high bit set
 * while more follow; the stand-in's own frames stay below 128), payload. Types: CONNECT 1,
 * CONNACK 2, PUBLISH 3, PUBACK 4, PING 12. PUBLISH topics: STATE 1, FLASH_RESULT 2, COMMAND 16
 * (DELETE_ALL_GUEST_USER 1, RESET_UMS 2, FLASH_UMS 3), LICENSE_PLATE 17, GUEST_USER_DELETE 18,
 * BLINK_CODE 19.
 */
class SensorStandIn(address: String, private val firmware: ByteArray) {
    /** A frame the app sent: its type and payload. */
    class Frame(val type: Int, val payload: ByteArray) {
        val json: JSONObject get() = JSONObject(String(payload, Charsets.UTF_8))
        val text: String get() = String(payload, 1, payload.size - 1, Charsets.UTF_8)
    }

    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)!!
    var returnCode = 0
    var mainVersion = 10
    var minorVersion = 0
    var licensePlateState = 1
    var flashStatus = 0x60
    var flashResult = 0
    val firmwareFile = "umd_firmware"
    val frames = LinkedBlockingQueue<Frame>()
    val blocks = mutableListOf<ByteArray>()

    private val rx = BluetoothGattCharacteristic(SensorConnection.RX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val rxConfig = BluetoothGattDescriptor(SensorConnection.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE)
    private val tx = BluetoothGattCharacteristic(SensorConnection.TX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
    private val service = BluetoothGattService(SensorConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    @Volatile private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var flashing = false
    @Volatile private var notifying = false

    init {
        service.addCharacteristic(tx)
        rx.addDescriptor(rxConfig)
        service.addCharacteristic(rx)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Waits up to ten seconds for the app's LE scan and delivers one advertisement to it. */
    @Suppress("DEPRECATION")
    fun advertise() {
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        val end = System.currentTimeMillis() + 10_000
        while (scanner.activeScans.isEmpty()) {
            check(System.currentTimeMillis() < end) { "the app started no scan" }
            Thread.sleep(20)
        }
        // The scan thread waits for the round's end only after starting it; a real scan takes a while.
        Thread.sleep(200)
        val uuid = UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0")
        val beacon = ByteBuffer.allocate(25).put(byteArrayOf(0x4C, 0x00, 0x02, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).putShort(1).putShort(7).put(-59).array()
        val record = byteArrayOf(0x02, 0x01, 0x06, (beacon.size + 1).toByte(), 0xFF.toByte()) + beacon
        scanner.activeScans.single().scanCallback()!!.onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0))
    }

    /** The next frame the app sends, waiting up to ten seconds. */
    fun next(): Frame = frames.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("the app sent nothing")

    fun ping() = notify(frame(12))

    fun crash(state: Int, crashIndex: Int) = notify(frame(3, 1, state, crashIndex))

    fun isConnected(): Boolean = gatt?.let { shadowOf(it).isConnected } == true

    private fun accept(connection: BluetoothGatt) {
        val shadow: ShadowBluetoothGatt = shadowOf(connection)
        app = shadow.gattCallback
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(rx)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app!!.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app!!.onServicesDiscovered(gatt, status)
            @Suppress("DEPRECATION")
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                app!!.onDescriptorWrite(gatt, descriptor, status)
            }
            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                receive(characteristic.value.copyOf())
                app!!.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        gatt = connection
        shadow.notifyConnection(device.address)
    }

    private fun receive(data: ByteArray) {
        if (flashing) {
            blocks.add(data)
            val label = data.copyOf(data.size - 128)
            notify(label)
            if (String(label, Charsets.US_ASCII).toInt() * 128 >= firmware.size) {
                flashing = false
                notify(frame(3, 2, flashResult))
            }
            return
        }
        var offset = 0
        while (offset < data.size) {
            val type = (data[offset++].toInt() and 0xFF) shr 4
            var length = 0
            var shift = 0
            do {
                val digit = data[offset++].toInt() and 0xFF
                length = length or ((digit and 0x7F) shl shift)
                shift += 7
            } while (digit and 0x80 != 0)
            val payload = data.copyOfRange(offset, offset + length)
            offset += length
            frames.add(Frame(type, payload))
            if (type == 3 && payload[0].toInt() == 17) licensePlateState = 1
            when {
                type == 1 -> notify(frame(2, returnCode, 2, 1, mainVersion, minorVersion, licensePlateState, 0))
                type == 3 && payload[0].toInt() == 16 && payload[1].toInt() == 3 -> {
                    notify(frame(4, byteArrayOf(flashStatus.toByte()) + firmwareFile.toByteArray(Charsets.US_ASCII)))
                    flashing = true
                }
                type == 3 -> notify(frame(4, 0))
            }
        }
    }

    private fun frame(type: Int, vararg payload: Int): ByteArray = frame(type, ByteArray(payload.size) { payload[it].toByte() })

    private fun frame(type: Int, payload: ByteArray): ByteArray = byteArrayOf((type shl 4).toByte(), payload.size.toByte()) + payload

    /** Sends on RX, as the device does only once the app has enabled RX's notifications. */
    @Suppress("DEPRECATION")
    private fun notify(data: ByteArray) {
        if (!notifying) return
        rx.value = data
        app!!.onCharacteristicChanged(gatt!!, rx, data)
    }
}
