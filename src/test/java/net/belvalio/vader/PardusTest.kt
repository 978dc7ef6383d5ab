/*
 * Tests the Pardus screen's four stages by comparing the drawables of its chart, three nav
 * buttons, power button and status ring against fixed lists. In demo mode the buttons change the
 * stage directly and nothing is scanned. With a saved device the screen scans, connects to the
 * device whose name matches the saved one and writes commands to PARDUS_CHARACTERISTIC. It then
 * shows stages from the digits the device notifies, holding back reports while a requested step is
 * under way. The last test checks that leaving Pardus or Tigris stops its scan.
 */
package net.belvalio.vader

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.belvalio.vader.AddDeviceTest.Companion.PARDUS_CHARACTERISTIC
import net.belvalio.vader.AddDeviceTest.Companion.PARDUS_SERVICE
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleScanState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pardus screen in demo mode and over BLE. */
@RunWith(RobolectricTestRunner::class)
class PardusTest {

    @After
    fun tearDown() = closeScreens()

    /** The chart, the left/top/right/power images and the ring. */
    private fun Pardus.shown(): List<Int> = listOf(findViewById<ImageView>(R.id.ivGrafik).image()) +
            listOf(R.id.btnNavLeft, R.id.btnNavTop, R.id.btnNavRight, R.id.btnPower, R.id.ivStatusRing).map { findViewById<View>(it).backgroundRes() }

    /**
     * These are the expected images for stage 0 (off) through stage 3, in the order shown()
     * returns them.
     */
    private val stage0 = listOf(R.drawable.pardus_chart_off, R.drawable.nav_cruise_blank, R.drawable.nav_dynamic_blank, R.drawable.nav_race_blank, R.drawable.power_off, R.drawable.ring_blank)
    private val stage1 = listOf(R.drawable.pardus_chart_cruise, R.drawable.nav_cruise_active, R.drawable.nav_dynamic_blank, R.drawable.nav_race_blank, R.drawable.power_on, R.drawable.ring_green)
    private val stage2 = listOf(R.drawable.pardus_chart_dynamic, R.drawable.nav_cruise_blank, R.drawable.nav_dynamic_active, R.drawable.nav_race_blank, R.drawable.power_on, R.drawable.ring_orange)
    private val stage3 = listOf(R.drawable.pardus_chart_race, R.drawable.nav_cruise_blank, R.drawable.nav_dynamic_blank, R.drawable.nav_race_active, R.drawable.power_on, R.drawable.ring_red)

    @Test
    fun demoModeShowsEachStageWithoutBluetooth() {
        setPrefs("demomodus" to "yes")
        val pardus = open(Pardus::class.java, "pardus")
        assertEquals(View.VISIBLE, pardus.findViewById<TextView>(R.id.lblDemoModus).visibility)
        // Left, top and right select stages 1, 2 and 3.
        pardus.click(R.id.btnNavLeft)
        assertEquals(stage1, pardus.shown())
        pardus.click(R.id.btnNavTop)
        assertEquals(stage2, pardus.shown())
        pardus.click(R.id.btnNavRight)
        assertEquals(stage3, pardus.shown())
        // Power turns the device off. Pressing it again turns it on at stage 2, not at the stage
        // it left.
        pardus.click(R.id.btnPower)
        assertEquals(stage0, pardus.shown())
        pardus.click(R.id.btnPower)
        assertEquals(stage2, pardus.shown())
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun savedDeviceIsConnectedAndStepped() {
        setPrefs("standartdevicepardus" to "yes", "standartdevicepardusname" to "RN4871-ABCD")
        // This decoy carries the pardus service and characteristic but not the saved name.
        PlayedDevice("RN4871-0001", "00:1E:C0:00:00:01", PARDUS_SERVICE, PARDUS_CHARACTERISTIC)
        val device = PlayedDevice("RN4871-ABCD", "00:1E:C0:AB:CD:EF", PARDUS_SERVICE, PARDUS_CHARACTERISTIC)
        val pardus = open(Pardus::class.java, "pardus")
        assertEquals(View.INVISIBLE, pardus.findViewById<TextView>(R.id.lblDemoModus).visibility)
        // Exactly one connection is made to the saved device.
        assertEquals(1, device.gatts.size)
        // On connecting, the screen writes P9 at once.
        assertEquals("P9", String(shadowOf(device.gatt).latestWrittenBytes))
        // Before any report, the screen matches stage 0, leaving out the ring.
        assertEquals(stage0.dropLast(1), pardus.shown().dropLast(1))

        pardus.click(R.id.btnNavLeft) // before the first report: only asks for the position again
        assertEquals("P9", String(shadowOf(device.gatt).latestWrittenBytes))
        // A notified digit is taken as the device's stage: 2 shows stage 2.
        device.notify(PARDUS_CHARACTERISTIC, "2".toByteArray())
        assertEquals(stage2, pardus.shown())

        pardus.click(R.id.btnNavRight)
        // Pressing right at stage 2 writes P2, and the screen then waits for the device to report
        // stage 3.
        assertEquals("P2", String(shadowOf(device.gatt).latestWrittenBytes))
        // While the step to 3 is pending, a report of 0 is ignored. Once 3 arrives it is shown,
        // and later reports such as 1 are shown again as they come.
        device.notify(PARDUS_CHARACTERISTIC, "0".toByteArray())
        assertEquals("held back while stepping to 3", stage2, pardus.shown())
        device.notify(PARDUS_CHARACTERISTIC, "3".toByteArray())
        assertEquals(stage3, pardus.shown())
        device.notify(PARDUS_CHARACTERISTIC, "1".toByteArray())
        assertEquals("shown once the request is reached", stage1, pardus.shown())

        pardus.click(R.id.btnNavTop)
        // Top writes P1, and this request is still pending when the connection drops.
        assertEquals("P1", String(shadowOf(device.gatt).latestWrittenBytes))
        // The drop resets every image to stage 0, toasts the connected message and searches again,
        // which makes a second GATT connection.
        device.drop()
        assertEquals(stage0, pardus.shown())
        assertEquals(app.getString(R.string.msgbox_DEVICECONNECTED), lastToast())
        assertEquals("searched and connected again", 2, device.gatts.size)
        // After reconnecting, the stale P1 request no longer holds back reports, so 3 is shown.
        device.notify(PARDUS_CHARACTERISTIC, "3".toByteArray())
        assertEquals("a request from before the connection is void", stage3, pardus.shown())
    }

    @Test
    fun leavingWhileSearchingEndsTheSearch() {
        setPrefs("standartdevicepardus" to "yes", "standartdevicepardusname" to "RN4871-ABCD", "standartdevicetigris" to "yes", "standartdevicetigrisname" to "TI-0042")
        for (screen in listOf(Pardus::class.java, Tigris::class.java)) {
            // The screen's id is its class name in lower case, pardus or tigris.
            open(screen, screen.simpleName.lowercase())
            // With a saved device and demo mode off, opening the screen starts a scan at once.
            assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().scanSate)
            closeScreens()
            assertEquals(screen.simpleName, BleScanState.STATE_IDLE, BleManager.getInstance().scanSate)
        }
    }
}
