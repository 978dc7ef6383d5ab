package net.belvalio.vader

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app.getSharedPreferences("setting", Context.MODE_PRIVATE)

fun setPrefs(vararg values: Pair<String, String>) {
    val editor = prefs().edit()
    values.forEach { editor.putString(it.first, it.second) }
    editor.commit()
}

private val screens = mutableListOf<ActivityController<*>>()

fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

/** Opens a screen the way the app does: an intent with the "id" extra. */
fun <T : Activity> open(cls: Class<T>, id: String): T = launch(cls, Intent(app, cls).putExtra("id", id))

/** The next screen the app started, or null; permission requests are not screens of the app. */
fun nextIntent(): Intent? {
    while (true) {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        if (intent.component?.packageName == app.packageName) return intent
    }
}

/** Asserts that the app started cls with the given id. */
fun assertStarted(cls: Class<out Activity>, id: String?): Intent {
    val intent = nextIntent() ?: throw AssertionError("no screen was started, expected ${cls.simpleName}")
    assertEquals(cls.name, intent.component!!.className)
    assertEquals(id, intent.getStringExtra("id"))
    return intent
}

/** Asserts that the app started cls with the given id, and opens it. */
fun <T : Activity> expectStarted(cls: Class<T>, id: String?): T = launch(cls, assertStarted(cls, id))

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Runs the drawer's settle animation, which Robolectric does not draw. */
fun Activity.settleDrawer(): DrawerLayout {
    val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
    repeat(50) {
        idle(16)
        drawer.computeScroll()
    }
    idle()
    return drawer
}

fun Activity.openDrawer(): DrawerLayout {
    click(R.id.btnMenu)
    val drawer = settleDrawer()
    assertEquals(true, drawer.isDrawerOpen(GravityCompat.START))
    return drawer
}

/** The resource a view's drawable or background was made from. */
fun resOf(drawable: Drawable?): Int = shadowOf(drawable).createdFromResId

fun ImageView.image(): Int = resOf(drawable)

fun View.backgroundRes(): Int = resOf(background)

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

val adapter: BluetoothAdapter
    get() = app.getSystemService(BluetoothManager::class.java).adapter.also { shadowOf(it).setEnabled(true) }

/**
 * Leaves every screen the test opened, so that none goes on scanning or holds a connection in the
 * FastBle stand-in, which lives as long as the process.
 */
fun closeScreens() {
    screens.reversed().forEach { it.pause().stop().destroy() }
    screens.clear()
    idle()
}

/**
 * A BLE device played through Robolectric's Bluetooth shadows: it shows in every scan and, when
 * the app connects, accepts the connection and offers one service with the given characteristics.
 */
class PlayedDevice(val name: String, val mac: String, service: String, vararg characteristics: String) {
    val device: BluetoothDevice = adapter.getRemoteDevice(mac)
    private val service = BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val gatts: List<BluetoothGatt> get() = shadowOf(device).bluetoothGatts
    val gatt: BluetoothGatt get() = gatts.last()

    init {
        shadowOf(device).setName(name)
        for (uuid in characteristics) {
            val characteristic = BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
            characteristic.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
            this.service.addCharacteristic(characteristic)
        }
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(this.service)
            this.service.characteristics.forEach { shadowOf(gatt).allowCharacteristicNotification(it) }
            shadowOf(gatt).notifyConnection(mac)
        }
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0))
    }

    fun characteristic(uuid: String): BluetoothGattCharacteristic = service.getCharacteristic(UUID.fromString(uuid))

    fun notify(uuid: String, value: ByteArray) {
        characteristic(uuid).value = value
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic(uuid), value)
        idle()
    }

    fun drop() {
        shadowOf(gatt).notifyDisconnection(mac)
        idle()
    }
}
