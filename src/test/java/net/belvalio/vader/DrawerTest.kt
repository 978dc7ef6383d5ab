/*
 * Checks the navigation drawer shared by the screens: the target of each menu item, which item
 * each screen marks as checked, closing on back, and the hidden login behind five taps on the menu
 * logo. Items are selected through the NavigationView's menu rather than by touch. settleDrawer
 * runs the slide animation, so isDrawerOpen reports the state the drawer comes to rest in.
 */
package net.belvalio.vader

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer on every screen, and the hidden login behind its logo. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @After
    fun tearDown() = closeScreens()

    /**
     * performIdentifierAction calls the item's handler as a tap would. idle then runs what that
     * handler posted, such as starting a screen.
     */
    private fun Activity.select(item: Int) {
        findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(item, 0)
        idle()
    }

    @Test
    fun eachItemOpensItsScreen() {
        // Setting firststart to no keeps MainActivity from moving on to the notice.
        setPrefs("firststart" to "no")
        val main = open(MainActivity::class.java, "main")
        main.openDrawer()
        val screens = listOf(R.id.Home to MainActivity::class.java, R.id.Pardus to AddDevice::class.java, R.id.Tigris to AddDevice::class.java,
                R.id.Leo to Leo::class.java, R.id.Setting to Setting::class.java, R.id.Shop to Shop::class.java,
                R.id.Blog to Blog::class.java, R.id.Contact to Contact::class.java, R.id.demomodus to DemoModus::class.java)
        val ids = listOf("main", "pardus", "tigris", "leo", "setting", "shop", "blog", "contact", "demomodus")
        // All items are selected on the same main screen, and each selection must start exactly
        // the screen paired with it.
        for ((i, screen) in screens.withIndex()) {
            main.select(screen.first)
            assertStarted(screen.second, ids[i])
        }
        // After the selections the drawer is expected to have closed.
        assertFalse(main.settleDrawer().isDrawerOpen(GravityCompat.START))

        // With demo mode on, the Pardus item opens Pardus itself instead of AddDevice. With a
        // saved tigris, the Tigris item does the same for Tigris.
        setPrefs("demomodus" to "yes")
        main.select(R.id.Pardus)
        assertStarted(Pardus::class.java, "pardus")
        setPrefs("demomodus" to "no", "standartdevicetigris" to "yes")
        main.select(R.id.Tigris)
        assertStarted(Tigris::class.java, "tigris")
    }

    @Test
    fun everyScreenChecksItsItemAndReachesDemoModeAndLogin() {
        setPrefs("firststart" to "no", "demomodus" to "yes")
        // Login marks the Tigris item as checked, SettingStep2 marks Setting, and AddDevice and
        // Pardus mark Pardus.
        val screens = listOf(
                Triple(MainActivity::class.java, "main", R.id.Home), Triple(Login::class.java, "login", R.id.Tigris),
                Triple(Leo::class.java, "leo", R.id.Leo), Triple(DemoModus::class.java, "demomodus", R.id.demomodus),
                Triple(Blog::class.java, "blog", R.id.Blog), Triple(Shop::class.java, "shop", R.id.Shop),
                Triple(Contact::class.java, "contact", R.id.Contact), Triple(Setting::class.java, "setting", R.id.Setting),
                Triple(SettingStep2::class.java, "pardus", R.id.Setting), Triple(AddDevice::class.java, "pardus", R.id.Pardus),
                Triple(Pardus::class.java, "pardus", R.id.Pardus), Triple(Tigris::class.java, "tigris", R.id.Tigris))
        for ((cls, id, item) in screens) {
            val screen = open(cls, id)
            assertEquals(cls.simpleName, item, screen.findViewById<NavigationView>(R.id.navigation).checkedItem!!.itemId)
            screen.select(R.id.demomodus)
            assertStarted(DemoModus::class.java, "demomodus")
            // Five logo taps must open Login on every screen, whatever the screen.
            repeat(5) { screen.click(R.id.btnMenuIcon) }
            assertStarted(Login::class.java, "login")
        }
    }

    @Test
    fun logoOpensLoginOnTheFifthTap() {
        val shop = open(Shop::class.java, "shop")
        val drawer = shop.openDrawer()
        // Four taps start nothing and leave the drawer open.
        repeat(4) { shop.click(R.id.btnMenuIcon) }
        assertNull(nextIntent())
        assertTrue(shop.settleDrawer().isDrawerOpen(GravityCompat.START))
        shop.click(R.id.btnMenuIcon)
        assertStarted(Login::class.java, "login")
        // The fifth tap also closes the drawer.
        assertFalse(shop.settleDrawer().isDrawerOpen(GravityCompat.START))
        // The tap count restarts after a login, so four more taps start nothing. The drawer is the
        // same instance as before.
        repeat(4) { shop.click(R.id.btnMenuIcon) }
        assertNull("the count starts again", nextIntent())
        assertEquals(drawer, shop.settleDrawer())
    }

    @Test
    fun backClosesTheDrawerFirst() {
        val contact = open(Contact::class.java, "contact")
        contact.openDrawer()
        // The first back press only closes the drawer. The second finishes the screen.
        contact.onBackPressed()
        assertFalse(contact.settleDrawer().isDrawerOpen(GravityCompat.START))
        assertFalse(contact.isFinishing)
        contact.onBackPressed()
        assertTrue(contact.isFinishing)
    }
}
