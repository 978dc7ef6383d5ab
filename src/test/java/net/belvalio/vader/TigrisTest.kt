/*
 * Robolectric tests of the Tigris screen. In demo mode, nav and power clicks change the chart, the
 * pressed button's background and the needle angle, and no BLE scan starts. With a saved device,
 * the screen opens on the stage whose stored values match the device's three dimension
 * characteristics, and choosing a stage writes the pin and that stage's values back.
 */
package net.belvalio.vader

import android.view.View
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView
import net.belvalio.vader.AddDeviceTest.Companion.DIM1
import net.belvalio.vader.AddDeviceTest.Companion.DIM2
import net.belvalio.vader.AddDeviceTest.Companion.DIM3
import net.belvalio.vader.AddDeviceTest.Companion.PIN
import net.belvalio.vader.AddDeviceTest.Companion.TIGRIS_CHARACTERISTICS
import net.belvalio.vader.AddDeviceTest.Companion.TIGRIS_SERVICE
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tigris screen in demo mode and over BLE. */
@RunWith(RobolectricTestRunner::class)
class TigrisTest {

    @After
    fun tearDown() = closeScreens()

    private fun Tigris.chart() = findViewById<ImageView>(R.id.ivGrafik).image()

    /** Where the needle's last animation leaves it, in degrees from 0 to 359. */
    private fun Tigris.needle(): Int {
        val animation = findViewById<ImageView>(R.id.ivZeiger).animation
        // Any fixed non-zero size works, but initialize must run before getTransformation so the
        // rotation's pivot is resolved.
        animation.initialize(10, 10, 10, 10)
        animation.startTime = 0
        val transformation = Transformation()
        // With the start at 0, asking at time duration gives the animation's end state, which is
        // where the needle stays.
        animation.getTransformation(animation.duration, transformation)
        val values = FloatArray(9)
        transformation.matrix.getValues(values)
        // A rotation matrix holds the cosine at index 0 and the sine at index 3, so atan2 yields
        // the angle from -180 to 180.
        val degrees = Math.toDegrees(Math.atan2(values[3].toDouble(), values[0].toDouble()))
        // Adding 360 before the modulo maps negative angles into 0 to 359, so -90 becomes 270.
        return (Math.round(degrees).toInt() + 360) % 360
    }

    @Test
    fun demoModeShowsEachStageAndTheNeedle() {
        // The needle starts at 135, the same angle the power-off step shows.
        setPrefs("demomodus" to "yes")
        val tigris = open(Tigris::class.java, "tigris")
        assertEquals(View.VISIBLE, tigris.findViewById<TextView>(R.id.lblDemoModus).visibility)
        assertEquals(135, tigris.needle())
        // Each step gives a button to click, the chart and button background expected afterwards,
        // and the needle angle. Power is clicked twice, off and then on again, and the second
        // click shows the dynamic stage rather than race.
        val steps = listOf(Triple(R.id.btnNavLeft, R.drawable.tigris_diagram_eco, R.drawable.nav_eco_active) to 180,
                Triple(R.id.btnNavTop, R.drawable.tigris_diagram_dynamic, R.drawable.nav_dynamic_active) to 270,
                Triple(R.id.btnNavRight, R.drawable.tigris_diagram_race, R.drawable.nav_race_active) to 0,
                Triple(R.id.btnPower, R.drawable.tigris_diagram_off, R.drawable.power_off) to 135,
                Triple(R.id.btnPower, R.drawable.tigris_diagram_dynamic, R.drawable.power_on) to 270)
        for ((images, needle) in steps) {
            tigris.click(images.first)
            assertEquals(listOf(images.second, images.third, needle),
                    listOf(tigris.chart(), tigris.findViewById<View>(images.first).backgroundRes(), tigris.needle()))
        }
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun savedDeviceShowsItsStageAndIsSwitched() {
        // as AddDevice saves the start code B215
        setPrefs("standartdevicetigris" to "yes", "standartdevicetigrisname" to "TI-0042", "standartdevicetigrispin" to "1A2B",
                "standartdevicetigrisstartcode_s1_dim1" to "9", "standartdevicetigrisstartcode_s1_dim2" to "2", "standartdevicetigrisstartcode_s1_dim3" to "10",
                "standartdevicetigrisstartcode_s2_dim1" to "5", "standartdevicetigrisstartcode_s2_dim2" to "0", "standartdevicetigrisstartcode_s2_dim3" to "15",
                "standartdevicetigrisstartcode_s3_dim1" to "11", "standartdevicetigrisstartcode_s3_dim2" to "2", "standartdevicetigrisstartcode_s3_dim3" to "15")
        val device = PlayedDevice("TI-0042", "00:1E:C0:00:00:42", TIGRIS_SERVICE, *TIGRIS_CHARACTERISTICS)
        // The device holds the s2 values 5, 0 and 15, so the screen opens on the dynamic chart.
        device.characteristic(DIM1).value = byteArrayOf(5)
        device.characteristic(DIM2).value = byteArrayOf(0)
        device.characteristic(DIM3).value = byteArrayOf(15)
        val tigris = open(Tigris::class.java, "tigris")
        assertEquals(R.drawable.tigris_diagram_dynamic, tigris.chart())

        tigris.click(R.id.btnNavLeft)
        // The pin 1A2B is written as two bytes, one per pair of hex digits.
        assertArrayEquals(byteArrayOf(0x1A, 0x2B), device.characteristic(PIN).value)
        // Choosing eco writes the s1 values 9, 2 and 10, one byte to each dimension
        // characteristic.
        assertEquals(listOf(9, 2, 10), listOf(DIM1, DIM2, DIM3).map { device.characteristic(it).value.single().toInt() })
        assertEquals(R.drawable.tigris_diagram_eco, tigris.chart())
    }
}
