/*
 * Tests the app's start: launching the manifest's launcher activity and following each started
 * screen, going straight to MainActivity on later starts, confirming the notice, and the notice
 * image for each language. A first start with demo mode on is expected to pass through Intro and
 * MainActivity to Notice and to switch demo mode off.
 */
package net.belvalio.vader

import android.app.Activity
import android.content.Intent
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** The app's start and the notice. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The README's start command: the launcher activity from the manifest's MAIN/LAUNCHER filter,
     * followed screen by screen to the first one a user sees.
     */
    @Test
    fun firstStartReachesNotice() {
        setPrefs("demomodus" to "yes")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() asserts that the package has exactly one launcher activity.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = launch(Class.forName(launcher) as Class<Activity>, main)
        val screens = mutableListOf(screen.javaClass.simpleName)
        // Each screen the previous one started is launched in turn until none is pending.
        // nextIntent skips permission requests from outside the package.
        while (true) {
            val next = nextIntent() ?: break
            @Suppress("UNCHECKED_CAST")
            screen = launch(Class.forName(next.component!!.className) as Class<Activity>, next)
            screens += screen.javaClass.simpleName
        }
        println("Screens from the start: " + screens.joinToString(" -> "))
        assertEquals(listOf("Intro", "MainActivity", "Notice"), screens)
        // A first start is expected to set demomodus to no.
        assertEquals("no", prefs().getString("demomodus", null))
        assertNotNull(screen.findViewById<ImageButton>(R.id.btnNotice))
    }

    @Test
    fun laterStartShowsMainScreen() {
        setPrefs("firststart" to "no")
        // When firststart is no, Intro must start MainActivity.
        open(Intro::class.java, "intro")
        val main = expectStarted(MainActivity::class.java, "main")
        assertNotNull(main.findViewById(R.id.imagebutton1))
    }

    @Test
    fun confirmingTheNoticeOpensTheMainScreen() {
        // With firststart unset, MainActivity starts Notice and finishes itself.
        val blank = open(MainActivity::class.java, "main")
        val notice = expectStarted(Notice::class.java, "notice")
        assertTrue("a first start leaves no main screen without its layout", blank.isFinishing)
        // Confirming the notice saves firststart as no and opens MainActivity.
        notice.click(R.id.btnNotice)
        assertEquals("no", prefs().getString("firststart", null))
        expectStarted(MainActivity::class.java, "main")
    }

    @Test
    fun noticeImageFollowsTheLanguage() {
        // German has the plain image, while English, French and Russian have their own. Spanish,
        // which has none of its own, gets the English one.
        val expected = mapOf("de" to R.drawable.red_circle, "en" to R.drawable.red_circle_en,
                "fr" to R.drawable.red_circle_fr, "ru" to R.drawable.red_circle_ru, "es" to R.drawable.red_circle_en)
        val before = Locale.getDefault()
        try {
            for ((language, drawable) in expected) {
                Locale.setDefault(Locale(language))
                val button = open(Notice::class.java, "notice").findViewById<ImageButton>(R.id.btnNotice)
                assertEquals(language, drawable, shadowOf(button.drawable).createdFromResId)
            }
        } finally {
            Locale.setDefault(before)
        }
    }
}
