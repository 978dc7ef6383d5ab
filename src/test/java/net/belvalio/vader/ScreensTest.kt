/*
 * Covers the other screens one behaviour at a time: MainActivity's buttons and its location
 * request, the Login PINs, the demo mode toggle, the two setting steps, the pages of Blog and
 * Shop, the version on Contact, Leo's drawer and the application's state. Each test sets the
 * "setting" preferences, opens a screen with its id extra, clicks views and checks the saved
 * values and the next intent the app started. Every screen is closed after each test.
 */
package net.belvalio.vader

import android.Manifest
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** The main screen, login, demo mode, settings and the plain screens. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @After
    fun tearDown() = closeScreens()

    @Test
    fun mainScreenButtonsOpenDevicesOrAddDevice() {
        setPrefs("firststart" to "no")
        val main = open(MainActivity::class.java, "main")
        // Without a granted permission, opening the main screen requests fine location and nothing
        // else.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // With no saved device, the first two buttons open AddDevice for pardus or tigris, and the
        // third opens Leo.
        main.click(R.id.imagebutton1)
        assertStarted(AddDevice::class.java, "pardus")
        main.click(R.id.imagebutton2)
        assertStarted(AddDevice::class.java, "tigris")
        main.click(R.id.imagebutton3)
        assertStarted(Leo::class.java, "leo")
        // A saved pardus sends its button straight to Pardus. Demo mode does the same for the
        // tigris button without a saved tigris.
        setPrefs("standartdevicepardus" to "yes")
        main.click(R.id.imagebutton1)
        assertStarted(Pardus::class.java, "pardus")
        setPrefs("demomodus" to "yes")
        main.click(R.id.imagebutton2)
        assertStarted(Tigris::class.java, "tigris")
    }

    @Test
    fun grantedLocationIsNotAskedAgain() {
        setPrefs("firststart" to "no")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertNull(shadowOf(open(MainActivity::class.java, "main")).lastRequestedPermission)
    }

    /**
     * Opens Login, enters pin and presses login.
     */
    private fun login(pin: String): Login {
        val login = open(Login::class.java, "login")
        login.findViewById<EditText>(R.id.txtPIN).setText(pin)
        login.click(R.id.btnLogin)
        return login
    }

    @Test
    fun adminPinsOpenAdministration() {
        // Two PINs open Administration: 0815, and 48 followed by today's two-digit day of month
        // and 67. On the 15th, for example, that is 481567.
        login("0815")
        assertNotNull(expectStarted(Administration::class.java, "administartion").findViewById(android.R.id.content))
        login("48" + SimpleDateFormat("dd").format(Date()) + "67")
        expectStarted(Administration::class.java, "administartion")
    }

    @Test
    fun resetPinForgetsDevicesAndOtherPinsClose() {
        setPrefs("firststart" to "no", "standartdevicepardus" to "yes", "standartdevicetigris" to "yes")
        // 7788 finishes Login, sets firststart back to yes and sets both saved device flags to no.
        assertTrue(login("7788").isFinishing)
        assertEquals(listOf("yes", "no", "no"), listOf("firststart", "standartdevicepardus", "standartdevicetigris").map { prefs().getString(it, null) })
        setPrefs("firststart" to "no")
        // Any other PIN, here 1234, only finishes Login. It changes no preference and starts
        // nothing.
        assertTrue(login("1234").isFinishing)
        assertEquals("no", prefs().getString("firststart", null))
        assertNull(nextIntent())
    }

    @Test
    fun demoModeToggleStoresTheState() {
        setPrefs("demomodus" to "yes")
        val demo = open(DemoModus::class.java, "demomodus")
        assertTrue(demo.findViewById<ToggleButton>(R.id.toggleButton).isChecked)
        // Switching demo mode off saves no and stays on the screen. Switching it on saves yes and
        // returns to MainActivity.
        demo.click(R.id.toggleButton)
        assertEquals("no", prefs().getString("demomodus", null))
        assertNull(nextIntent())
        demo.click(R.id.toggleButton)
        assertEquals("yes", prefs().getString("demomodus", null))
        assertStarted(MainActivity::class.java, "main")
        setPrefs("demomodus" to "no")
        // The toggle takes its initial state from the demomodus preference.
        assertFalse(open(DemoModus::class.java, "demomodus").findViewById<ToggleButton>(R.id.toggleButton).isChecked)
    }

    @Test
    fun settingOpensTheSecondStepOrLeo() {
        val setting = open(Setting::class.java, "setting")
        setting.click(R.id.btnPardus)
        assertStarted(SettingStep2::class.java, "pardus")
        setting.click(R.id.btnTigris)
        assertStarted(SettingStep2::class.java, "tigris")
        setting.click(R.id.btnLeo)
        assertStarted(Leo::class.java, "leo")
    }

    @Test
    fun settingStep2FollowsItsDevice() {
        // Both device types go through the same checks and differ only in their title and in the
        // setting_ id passed on.
        for ((device, title) in listOf("pardus" to R.string.title3_settingpardus, "tigris" to R.string.title3_settingtigris)) {
            val step2 = open(SettingStep2::class.java, device)
            assertEquals(app.getString(title), step2.findViewById<TextView>(R.id.Title3).text.toString())
            step2.click(R.id.btnAddDevice)
            assertStarted(AddDevice::class.java, "setting_$device")
            step2.click(R.id.btnDeviceManagment)
            // Device management only shows this toast and starts nothing.
            assertEquals("Coming soon...", lastToast())
            assertNull(nextIntent())
            step2.click(R.id.btnBacktoSelection)
            assertStarted(Setting::class.java, "setting")
        }
    }

    @Test
    fun blogAndShopLoadTheirPages() {
        val blog = open(Blog::class.java, "blog")
        // The WebView must have loaded the page named by the url_blog resource.
        assertEquals(app.getString(R.string.url_blog), shadowOf(blog.findViewById<WebView>(R.id.Browser)).lastLoadedUrl)
        assertEquals(app.getString(R.string.title3_blog), blog.findViewById<TextView>(R.id.Title3).text.toString())
        assertEquals("https://localhost", blog.buildUri("localhost").toString())
        val shop = open(Shop::class.java, "shop")
        assertEquals(app.getString(R.string.url_shop), shadowOf(shop.findViewById<WebView>(R.id.Browser)).lastLoadedUrl)
    }

    @Test
    fun contactShowsTheVersion() {
        val contact = open(Contact::class.java, "contact")
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The test environment reports version name 1.0.0, and Contact shows it after the version
        // label and a space.
        assertEquals("1.0.0", versionName)
        assertEquals(app.getString(R.string.lbl_version) + " 1.0.0", contact.findViewById<TextView>(R.id.lblVersion).text.toString())
    }

    @Test
    fun leoOpensWithItsDrawer() {
        val leo = open(Leo::class.java, "leo")
        assertNotNull(leo.findViewById<DrawerLayout>(R.id.drawer_layout))
        // Leo must mark its own item as checked.
        assertEquals(R.id.Leo, leo.findViewById<NavigationView>(R.id.navigation).checkedItem!!.itemId)
    }

    @Test
    fun applicationKeepsItsState() {
        // The application class starts with the state MeinTest and returns whatever setState
        // stored.
        val panthera = app as PANTHERA
        assertEquals("MeinTest", panthera.getState())
        panthera.setState("Pardus")
        assertEquals("Pardus", panthera.getState())
    }
}
