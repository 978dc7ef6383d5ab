package net.belvalio.vader

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = app.getSharedPreferences("setting", Context.MODE_PRIVATE)

fun setPrefs(vararg values: Pair<String, String>) {
    val editor = prefs().edit()
    values.forEach { editor.putString(it.first, it.second) }
    editor.commit()
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

/** Opens a screen the way the app does: an intent with the "id" extra. */
fun <T : Activity> open(cls: Class<T>, id: String): T = launch(cls, Intent(app, cls).putExtra("id", id))

/** The next screen the app started, or null; permission requests are not screens of the app. */
fun nextIntent(): Intent? {
    while (true) {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        if (intent.component?.packageName == app.packageName) return intent
    }
}

/** Asserts that the app started cls with the given id, and opens it. */
fun <T : Activity> expectStarted(cls: Class<T>, id: String?): T {
    val intent = nextIntent() ?: throw AssertionError("no screen was started, expected ${cls.simpleName}")
    assertEquals(cls.name, intent.component!!.className)
    assertEquals(id, intent.getStringExtra("id"))
    return launch(cls, intent)
}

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
