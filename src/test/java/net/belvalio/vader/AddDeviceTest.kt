/*
 * Drives AddDevice through Robolectric: each test opens it with an id extra, types a serial,
 * presses search or cancel, and then checks the "setting" preferences, the last toast and the next
 * screen the app started. PlayedDevice instances created before the search appear in every scan. A
 * device that is to appear later is handed by hand to the shadow scanner's registered callback.
 * The teardown closes every opened screen so that no scan carries over into the next test. The
 * companion's UUIDs give the played devices their services and characteristics, and PardusTest
 * reuses them.
 */
package net.belvalio.vader

import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleScanState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding a pardus or a tigris, and cancelling. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {

    @After
    fun tearDown() = closeScreens()

    /**
     * Opens AddDevice with the given id and searches for serial. The id also decides where cancel
     * leads, as cancelReturnsToWhereTheUserCameFrom shows.
     */
    private fun search(id: String, serial: String): AddDevice {
        val add = open(AddDevice::class.java, id)
        add.findViewById<EditText>(R.id.txtSerial).setText(serial)
        add.click(R.id.btnSearch)
        return add
    }

    @Test
    fun pardusIsFoundByItsMacAndSaved() {
        // These three devices are found before the wanted one: a pardus with another MAC and name,
        // a tigris, and a device offering the pardus service without its characteristic. The
        // assertion right after the search checks that none of them was saved.
        PlayedDevice("RN4871-0001", "00:1E:C0:00:00:01", PARDUS_SERVICE, PARDUS_CHARACTERISTIC)
        PlayedDevice("TI-0042", "00:1E:C0:00:00:42", TIGRIS_SERVICE, *TIGRIS_CHARACTERISTICS)
        PlayedDevice("X", "00:1E:C0:00:00:02", PARDUS_SERVICE)
        // The serial has surrounding spaces and lower-case letters. The test still expects it to
        // match the MAC 00:1E:C0:AB:CD:EF of the device played next.
        search("pardus", " 001ec0abcdef ")
        assertNull(prefs().getString("standartdevicepardus", null))
        // the pardus comes into range after the tigris has been seen
        val pardus = PlayedDevice("RN4871-ABCD", "00:1E:C0:AB:CD:EF", PARDUS_SERVICE, PARDUS_CHARACTERISTIC)
        // single() also asserts that the screen registered exactly one scan callback. The result
        // is delivered as if the scanner had just seen the device.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(pardus.device, null, -50, 0))
        // Runs what the callback posted on the main looper, including saving the device and
        // starting Pardus.
        idle()
        assertEquals("yes", prefs().getString("standartdevicepardus", null))
        assertEquals("RN4871-ABCD", prefs().getString("standartdevicepardusname", null))
        assertStarted(Pardus::class.java, "pardus")
    }

    @Test
    fun pardusNotFoundEnablesTheSearchAgain() {
        PlayedDevice("RN4871-0001", "00:1E:C0:00:00:01", PARDUS_SERVICE, PARDUS_CHARACTERISTIC)
        // The setting_pardus id is used, so a failed search must start nothing, not even a return
        // to SettingStep2.
        val add = search("setting_pardus", "001EC0ABCDEF")
        // The search button stays disabled while the scan runs.
        assertEquals(false, add.findViewById<Button>(R.id.btnSearch).isEnabled)
        // Advances the main looper by ten seconds. The test expects the not-found toast within
        // that time.
        idle(10000)
        assertEquals(app.getString(R.string.msgbox_DEVICENOTFOUND), lastToast())
        assertTrue(add.findViewById<Button>(R.id.btnSearch).isEnabled)
        assertNull(prefs().getString("standartdevicepardus", null))
        assertNull(nextIntent())
    }

    @Test
    fun emptyPardusSerialStartsNoScan() {
        search("pardus", "")
        assertEquals(app.getString(R.string.msgbox_NOQRCODE), lastToast())
        // Both the FastBle state and the shadow scanner are checked, so no scan may have started
        // at either layer.
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().scanSate)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun tigrisIsSavedWithItsStageCodes() {
        PlayedDevice("TI-0042", "00:1E:C0:00:00:42", TIGRIS_SERVICE, *TIGRIS_CHARACTERISTICS)
        // The serial has three parts separated by ';'. The first part becomes the name, the second
        // the pin and the third the start code, which also yields the nine stage codes checked
        // below.
        search("tigris", "TI-0042;1A2B;B215")
        // The empty suffix reads the flag key standartdevicetigris itself.
        val saved = listOf("", "name", "pin", "startcode", "startcode_s1_dim1", "startcode_s1_dim2", "startcode_s1_dim3",
                "startcode_s2_dim1", "startcode_s2_dim2", "startcode_s2_dim3", "startcode_s3_dim1", "startcode_s3_dim2", "startcode_s3_dim3")
                .map { prefs().getString("standartdevicetigris$it", null) }
        // These values fix how the app derives the nine stage codes from B215. Any change to that
        // derivation must change this list.
        assertEquals(listOf("yes", "TI-0042", "1A2B", "B215", "9", "2", "10", "5", "0", "15", "11", "2", "15"), saved)
        assertStarted(Tigris::class.java, "tigris")
    }

    @Test
    fun tigrisStageCodesStopAtZero() {
        PlayedDevice("TI-0007", "00:1E:C0:00:00:07", TIGRIS_SERVICE, *TIGRIS_CHARACTERISTICS)
        // With start code 112 the test expects these three stage codes to be 0.
        search("setting_tigris", "TI-0007;0000;112")
        assertEquals(listOf("0", "0", "0"), listOf("s1_dim1", "s2_dim1", "s2_dim2").map { prefs().getString("standartdevicetigrisstartcode_$it", null) })
    }

    @Test
    fun tigrisSerialWithoutItsThreePartsStartsNoScan() {
        // Each serial lacks something: one part only, two parts, a one-digit start code, or a
        // start code with the letter G.
        for (serial in listOf("TI-0042", "TI-0042;1A2B", "TI-0042;1A2B;5", "TI-0042;1A2B;G15")) {
            search("tigris", serial)
            // The serial is passed as the assertion message, so a failure names its case.
            assertEquals(serial, app.getString(R.string.msgbox_NOQRCODE), lastToast())
            assertEquals(serial, BleScanState.STATE_IDLE, BleManager.getInstance().scanSate)
        }
    }

    @Test
    fun leavingTheSerialFieldHidesTheKeyboard() {
        val serial = open(AddDevice::class.java, "pardus").findViewById<EditText>(R.id.txtSerial)
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
        // The test shows the keyboard itself first. Only losing focus is expected to hide it.
        serial.requestFocus()
        app.getSystemService(InputMethodManager::class.java).showSoftInput(serial, 0)
        assertTrue(keyboard.isSoftInputVisible)
        serial.clearFocus()
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun cancelReturnsToWhereTheUserCameFrom() {
        // Cancel follows the id: pardus and tigris lead back to MainActivity, while setting_pardus
        // and setting_tigris lead to SettingStep2 with the bare device name as its id.
        open(AddDevice::class.java, "pardus").click(R.id.btnCancel)
        assertStarted(MainActivity::class.java, "main")
        open(AddDevice::class.java, "tigris").click(R.id.btnCancel)
        assertStarted(MainActivity::class.java, "main")
        open(AddDevice::class.java, "setting_pardus").click(R.id.btnCancel)
        assertStarted(SettingStep2::class.java, "pardus")
        open(AddDevice::class.java, "setting_tigris").click(R.id.btnCancel)
        assertStarted(SettingStep2::class.java, "tigris")
    }

    /**
     * UUIDs given to played devices. TIGRIS_CHARACTERISTICS lists the pin characteristic and the
     * three dim characteristics a tigris is offered with.
     */
    companion object {
        const val PARDUS_SERVICE = "00035B03-58E6-07DD-021A-08123A000300"
        const val PARDUS_CHARACTERISTIC = "00035B03-58E6-07DD-021A-08123A000301"
        const val TIGRIS_SERVICE = "879EAC7B-935D-49D6-A3CC-FB6192871BEE"
        const val DIM1 = "9953240D-41CF-4F4E-8C82-EE75E6D43B6B"
        const val DIM2 = "389DA3B6-D5FF-448A-AD2A-4291A19CE5D3"
        const val DIM3 = "4D953100-7FC7-4FEC-A440-742276D1E820"
        const val PIN = "5AD32D59-524E-4555-89B8-BDA0F76D05EA"
        val TIGRIS_CHARACTERISTICS = arrayOf(PIN, DIM1, DIM2, DIM3)
    }
}
