// Stand-in for the BLE word-card device (电子单词机): under Robolectric's Bluetooth shadows it shows up in the phone's
// LE scan by its name, accepts the GATT connection, exposes service ae3a (write ae3b, notify ae3c with CCCD 2902)
// and answers the app's 'J''X''W' frames: login/bind, set plan and its plan file, study-data
// download, delete/reset plan, unbind, OTA. It keeps its state: bound di, plan file and plan, words learned, firmware.
// GATT callbacks reach the app on the device's own thread, in order, as Android's binder thread delivers them.
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Looper
import android.os.SystemClock
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.time.Duration
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class WordCardDevice(val name: String = "WordCard-0001", val serial: String = name.substringAfterLast('-')) {

    /**
     * The address comes from the name's hash, so two devices with one name share it, unlike real
     * devices, which each have their own Bluetooth address.
     */
    val address: String = "C0:57:" + (0..3).joinToString(":") { "%02X".format((name.hashCode() shr (8 * it)) and 0xff) }

    /** Answer a bind with bind_fails. */
    @Volatile var refuseBind = false
    @Volatile var battery = 80
    @Volatile var firmware = "1"
    /** Version the next OTA image installs; when null the version number goes up by one. */
    @Volatile var upgradeTo: String? = null

    @Volatile var boundDi: String? = null
        private set
    /** The plan (SyncData JSON) the app set, and its book id. */
    @Volatile var planJson: String? = null
        private set
    @Volatile var planBook: String? = null
        private set
    @Volatile var firmwareImage: ByteArray? = null
        private set
    /** First exception thrown on the device's thread (by the app's callbacks or by a frame it could not read). */
    @Volatile var error: Throwable? = null
        private set
    @Volatile var notifying = false
        private set
    val connected: Boolean get() = link != null
    val planFile: ByteArray? get() = synchronized(this) { plan?.copyOf() }

    private enum class Step { IDLE, PLAN_FILE, OTA, DL_FILE, DL_PLAN, DL_DEVICE, DL_END }

    private var plan: ByteArray? = null
    private var step = Step.IDLE
    private var pendingBook: String? = null
    private var partial: ByteArrayOutputStream? = null
    private val inbox = ByteArrayOutputStream()
    private var dl: ByteArray? = null
    private var dlPos = 0
    private val outbox = ArrayList<ByteArray>()
    @Volatile private var link: Link? = null
    @Volatile private var lastTraffic = 0L
    private val busy = AtomicInteger()
    private val thread = Executors.newSingleThreadExecutor { Thread(it, "word-card-radio").apply { isDaemon = true } }

    private val writeChar = BluetoothGattCharacteristic(WRITE,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notifyChar = BluetoothGattCharacteristic(NOTIFY,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
        BluetoothGattCharacteristic.PERMISSION_READ).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(writeChar)
        addCharacteristic(notifyChar)
    }

    /** What the device's screen shows as QR code for binding. */
    fun qrContent(): String = JSONObject().put("apkIsbn", "gtdcj").put("series", serial).put("bleName", name).toString()

    /** Switches the device on: its advertisement is in range of the phone's LE scanner (also of a scan running now). */
    fun install(): WordCardDevice {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { attach(it) }
        // The scan result has no scan record and a fixed RSSI of -50, whereas a real advertisement
        // brings its advertising data and a varying signal strength.
        val result = ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        return this
    }

    /** The device drops the link (out of range, switched off). */
    fun disconnect() {
        link?.let { shadowOf(it.gatt).notifyDisconnection(address) }
    }

    /** The user studies on the device: marks the next [n] unlearned words of the plan learned; returns how many. */
    @Synchronized
    fun learn(n: Int): Int {
        val f = plan ?: return 0
        val units = units(f)
        val now = (System.currentTimeMillis() / 1000).toInt()
        var pos = HEADER
        var done = 0
        for (k in 0 until int(f, 32)) {
            if (done < n && f[pos + 6].toInt() == 0) {
                f[pos + 6] = 2
                put(f, pos + 9, now)
                done++
                var first = 0
                for (u in units) {
                    val wn = u16(f, u + 2)
                    if (k < first + wn) { put(f, u + 4, u16(f, u + 4) + 1, 2); break }
                    first += wn
                }
            }
            pos += u16(f, pos)
        }
        val book = int(f, 100)
        put(f, 36, int(f, 36) + done)
        put(f, 44, int(f, 44) + done)
        put(f, book + 4, u16(f, book + 4) + done, 2)
        return done
    }

    /** Words of the plan marked learned. */
    @Synchronized
    fun learned(): Int {
        val f = plan ?: return 0
        var pos = HEADER
        var count = 0
        repeat(int(f, 32)) { if (f[pos + 6].toInt() == 2) count++; pos += u16(f, pos) }
        return count
    }

    /**
     * Runs the main looper (its clock moving with real time) until [done] holds or [timeoutMs] passes; returns
     * whether it held. By default it waits until the link, the device and the main looper have been quiet a while.
     */
    fun pump(timeoutMs: Long = 10_000, done: () -> Boolean = { quiet() }): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(STEP_MS))
            if (done()) return true
            Thread.sleep(STEP_MS)
        }
        return done()
    }

    fun quiet(): Boolean = busy.get() == 0 && System.currentTimeMillis() - lastTraffic > 300 &&
        shadowOf(Looper.getMainLooper()).isIdle

    private fun attach(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        shadow.setGattCallback(Link(shadow.gattCallback, gatt))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyChar)
        radio { shadow.notifyConnection(address) }
    }

    private fun radio(task: () -> Unit) {
        busy.incrementAndGet()
        thread.execute {
            try {
                task()
            } catch (t: Throwable) {
                if (error == null) error = t
                t.printStackTrace()
            } finally {
                traffic()
                busy.decrementAndGet()
            }
        }
    }

    private fun traffic() {
        lastTraffic = System.currentTimeMillis()
    }

    private fun received(bytes: ByteArray) {
        val frames = synchronized(this) {
            handle(bytes)
            outbox.toList().also { outbox.clear() }
        }
        frames.forEach { send(it) }
    }

    private fun send(frame: ByteArray) {
        val l = link
        if (l == null || !notifying) return
        notifyChar.setValue(frame)
        traffic()
        l.app.onCharacteristicChanged(l.gatt, notifyChar, frame)
    }

    private fun reply(group: Int, sub: Int, payload: ByteArray) {
        outbox.add(byteArrayOf('J'.code.toByte(), 'X'.code.toByte(), 'W'.code.toByte(), group.toByte(), sub.toByte(),
            payload.size.toByte()) + payload)
    }

    private fun reply(group: Int, sub: Int, text: String) {
        reply(group, sub, text.toByteArray(GBK))
    }

    private fun jxw(b: ByteArray) = b.size >= 6 && b[0] == 'J'.code.toByte() && b[1] == 'X'.code.toByte() && b[2] == 'W'.code.toByte()

    /** One write of the app: a frame (or a 360-byte piece of one), a raw file name or chunk, or an empty ack. */
    private fun handle(b: ByteArray) {
        partial?.let {
            it.write(b)
            if (b.size < PIECE) { partial = null; frame(it.toByteArray()) }
            return
        }
        if (b.size == PIECE && jxw(b)) { partial = ByteArrayOutputStream().apply { write(b) }; return }
        when (step) {
            Step.PLAN_FILE ->
                if (jxw(b) && b[3].toInt() == 0x20 && b[4].toInt() == 0x26) frame(b)
                else { inbox.write(b); reply(0x20, 0x25, OK) }
            Step.OTA ->
                if (b.isEmpty()) otaDone() else { inbox.write(b); reply(0x20, 0x22, OK) }
            else -> when {
                jxw(b) -> frame(b)
                b.isEmpty() -> ack()
                else -> fileName(String(b))
            }
        }
    }

    private fun frame(f: ByteArray) {
        val text = String(f, 6, f.size - 6, Charsets.UTF_8)
        when (f[3].toInt() shl 8 or f[4].toInt()) {
            0x1011 -> {
                val o = JSONObject(text)
                val di = o.optString("di")
                if (o.optString("handle") == "bind") {
                    val ok = !refuseBind && o.optString("series") == serial && o.optString("sign") == ContentApi.deviceSign(serial)
                    if (ok) boundDi = di
                    reply(0x10, 0x12, if (ok) "bind_ok" else "bind_fails")
                } else {
                    reply(0x10, 0x12, if (di.isNotEmpty() && di == boundDi) OK else FAILS)
                }
            }
            0x4041 -> {
                val bi = JSONObject(text).optString("bi")
                pendingBook = bi
                step = Step.IDLE
                reply(0x40, 0x42, JSONObject().put("opt", "upload").put("bi", bi).toString())
            }
            0x2026 -> {
                val file = inbox.toByteArray()
                val ok = step == Step.PLAN_FILE && pendingBook != null && file.size >= HEADER && int(file, 88) == file.size
                if (ok) {
                    plan = file
                    planJson = text
                    planBook = pendingBook
                }
                step = Step.IDLE
                pendingBook = null
                reply(0x20, 0x26, if (ok) OK else FAILS)
            }
            0x3031 -> {
                val file = plan
                dl = file?.copyOf()
                dlPos = 0
                if (file == null) {
                    step = Step.DL_DEVICE
                    reply(0x30, 0x31, "machine")
                } else {
                    step = Step.DL_FILE
                    reply(0x30, 0x31, file.size.toString())
                }
            }
            0x3036 -> {
                step = Step.IDLE
                dl = null
                reply(0x30, 0x36, OK)
            }
            0x5051 -> {
                val ok = planBook != null && text == planBook
                if (ok) clearPlan()
                reply(0x50, 0x52, if (ok) OK else FAILS)
            }
            0x6061 -> {
                val p = plan
                if (p != null) {
                    restart(p)
                    planJson = text
                }
                reply(0x60, 0x62, if (p != null) OK else FAILS)
            }
            0x7071 -> {
                val ok = boundDi != null && text == boundDi
                if (ok) {
                    boundDi = null
                    clearPlan()
                }
                reply(0x70, 0x72, if (ok) OK else FAILS)
            }
        }
    }

    /** An empty write: the app's ack during a download. */
    private fun ack() {
        when (step) {
            Step.DL_FILE -> {
                val d = dl!!
                if (dlPos < d.size) {
                    val n = minOf(CHUNK, d.size - dlPos)
                    reply(0x30, 0x32, d.copyOfRange(dlPos, dlPos + n))
                    dlPos += n
                } else {
                    step = Step.DL_PLAN
                    reply(0x30, 0x33, OK)
                }
            }
            Step.DL_PLAN -> {
                step = Step.DL_DEVICE
                reply(0x30, 0x34, planJson ?: FAILS)
            }
            Step.DL_DEVICE -> {
                step = Step.DL_END
                reply(0x30, 0x35, JSONObject().put("versionID", firmware).put("electricity", battery).toString())
            }
            else -> {}
        }
    }

    private fun fileName(name: String) {
        inbox.reset()
        when (name) {
            "hause.bin" -> if (pendingBook != null) { step = Step.PLAN_FILE; reply(0x20, 0x24, OK) } else reply(0x20, 0x24, FAILS)
            "ota.ufw" -> { step = Step.OTA; reply(0x20, 0x21, OK) }
        }
    }

    private fun otaDone() {
        val image = inbox.toByteArray()
        inbox.reset()
        step = Step.IDLE
        if (image.isNotEmpty()) {
            firmwareImage = image
            firmware = upgradeTo ?: ((firmware.toIntOrNull() ?: 0) + 1).toString()
            upgradeTo = null
        }
        reply(0x20, 0x23, if (image.isNotEmpty()) OK else FAILS)
    }

    private fun clearPlan() {
        plan = null
        planJson = null
        planBook = null
    }

    @Synchronized
    private fun endSession() {
        step = Step.IDLE
        partial = null
        pendingBook = null
        inbox.reset()
        dl = null
        notifying = false
    }

    /** Plan restarted: no word learned, counters back to 0. */
    private fun restart(f: ByteArray) {
        var pos = HEADER
        repeat(int(f, 32)) { f[pos + 6] = 0; put(f, pos + 9, 0); pos += u16(f, pos) }
        put(f, 36, 0)
        put(f, 44, 0)
        put(f, int(f, 100) + 4, 0, 2)
        units(f).forEach { put(f, it + 4, 0, 2) }
    }

    /** Positions of the unit records (book record at bookoff: len, unit count, bo, unit table offset). */
    private fun units(f: ByteArray): List<Int> {
        val book = int(f, 100)
        var pos = int(f, book + 6)
        return List(u16(f, book + 2)) { val p = pos; pos += u16(f, pos); p }
    }

    private fun int(f: ByteArray, at: Int) = (0..3).fold(0) { v, i -> v or ((f[at + i].toInt() and 0xff) shl (8 * i)) }

    private fun u16(f: ByteArray, at: Int) = (f[at].toInt() and 0xff) or ((f[at + 1].toInt() and 0xff) shl 8)

    private fun put(f: ByteArray, at: Int, v: Int, size: Int = 4) {
        for (i in 0 until size) f[at + i] = (v shr (8 * i)).toByte()
    }

    /** Sits between the shadow GATT and the app's callback: sees the app's writes and hands every callback on later. */
    private inner class Link(val app: BluetoothGattCallback, val gatt: BluetoothGatt) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            synchronized(this@WordCardDevice) {
                if (newState == BluetoothProfile.STATE_CONNECTED) link = this
                else if (link === this) { link = null; endSession() }
            }
            radio { app.onConnectionStateChange(g, status, newState) }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = radio { app.onServicesDiscovered(g, status) }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = radio { app.onMtuChanged(g, mtu, status) }

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            radio { app.onCharacteristicRead(g, c, value, status) }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val bytes = c.value?.copyOf() ?: ByteArray(0)
            traffic()
            radio {
                if (c.uuid == WRITE && link === this) received(bytes)
                app.onCharacteristicWrite(g, c, status)
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.uuid == CCCD && d.characteristic === notifyChar && link === this) {
                notifying = Arrays.equals(d.value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            }
            radio { app.onDescriptorWrite(g, d, status) }
        }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000ae3a-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000ae3b-0000-1000-8000-00805f9b34fb")
        val NOTIFY: UUID = UUID.fromString("0000ae3c-0000-1000-8000-00805f9b34fb")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val HEADER = 160
        private const val CHUNK = 354
        private const val PIECE = 360
        private const val STEP_MS = 10L
        private const val OK = "OK"
        private const val FAILS = "fails"
        private val GBK = Charset.forName("GBK")
    }
}
