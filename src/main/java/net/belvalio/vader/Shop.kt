/*
 * Shows a shop web page inside a full-screen activity with a navigation drawer that leads to the
 * app's other screens. onCreate sets the title, hides the system bars, configures the WebView and
 * loads the page, and registers this class as both the click listener and the drawer-item
 * listener. onClick opens the drawer, or counts taps on the menu icon until the Login screen is
 * reached. onNavigationItemSelected reads the "setting" preferences to choose a device screen or
 * AddDevice, starts the chosen activity and closes the drawer. onBackPressed closes an open drawer
 * before it leaves the activity.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

class Shop : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Counts taps on btnMenuIcon in onClick. It is a plain field that is not saved in the Bundle,
     * so each new instance of the activity starts again at 0.
     */
    var logincounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)

        findViewById<TextView>(R.id.Title3).setText(R.string.title3_shop)

        // set listener on button
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)

        // Immersive sticky mode hides the status and navigation bars. A swipe shows them only for
        // a short time, and the LAYOUT flags keep the content laid out as if the bars were gone,
        // so it does not jump when they appear.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // configure WebView
        findViewById<WebView>(R.id.Browser).settings.javaScriptEnabled = true
        // Scripts can run, but they cannot open new windows without a user gesture.
        findViewById<WebView>(R.id.Browser).settings.javaScriptCanOpenWindowsAutomatically = false
        findViewById<WebView>(R.id.Browser).isVerticalScrollBarEnabled = true
        findViewById<WebView>(R.id.Browser).isHorizontalScrollBarEnabled = true
        // With a plain WebViewClient set, links the user follows load inside this WebView rather
        // than being handed to an outside browser.
        findViewById<WebView>(R.id.Browser).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.Browser).loadUrl(getString(R.string.url_shop))


        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        // Marks the Shop entry as the current item in the drawer.
        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Shop)
    }

    override fun onClick(v: View) {

        // menu button opens the drawer; repeated taps on the menu icon open the login screen
        when (v.id) {
            R.id.btnMenu -> findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            R.id.btnMenuIcon -> {
                // The check is strictly greater than 3, so taps one to four raise the counter from
                // 0 to 4. The fifth tap sees 4 > 3, resets the counter to 0 and opens Login.
                if (this.logincounter > 3) {
                    this.logincounter = 0
                    // The drawer is closed before Login starts, so it is shut if the user comes
                    // back to this activity.
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    val intent = Intent(this, Login::class.java).apply {
                        putExtra("id", "login")
                    }
                    startActivity(intent)

                } else {
                    this.logincounter += 1
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Both device branches read these string flags. When a key is absent, getString returns
        // the "no" default, and that case goes to AddDevice.
        val settings = getSharedPreferences("setting", Context.MODE_PRIVATE)

        when (item.itemId) {
            R.id.Home -> {
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("id", "main")
                }
                startActivity(intent)
            }
            R.id.Pardus -> {
                val demomodus =  settings.getString("demomodus", "no")
                val standartdevice = settings.getString("standartdevicepardus", "no")
                // The device screen opens if either the standard-device flag or demo mode is
                // "yes". Only the exact string "yes" counts. Otherwise AddDevice opens, and the
                // "pardus" extra tells it which device to add.
                if (standartdevice == "yes") {
                    val intent = Intent(this, Pardus::class.java).apply {
                        putExtra("id", "pardus")
                    }
                    startActivity(intent)
                } else if (demomodus == "yes") {
                    val intent = Intent(this, Pardus::class.java).apply {
                        putExtra("id", "pardus")
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java).apply {
                        putExtra("id", "pardus")
                    }
                    startActivity(intent)
                }

            }
            R.id.Tigris -> {
                val demomodus =  settings.getString("demomodus", "no")
                val standartdevice = settings.getString("standartdevicetigris", "no")
                // Works like the Pardus branch but reads "standartdevicetigris" and passes
                // "tigris" to Tigris or AddDevice.
                if (standartdevice == "yes") {
                    val intent = Intent(this, Tigris::class.java).apply {
                        putExtra("id", "tigris")
                    }
                    startActivity(intent)
                } else if (demomodus == "yes") {
                    val intent = Intent(this, Tigris::class.java).apply {
                        putExtra("id", "tigris")
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java).apply {
                        putExtra("id", "tigris")
                    }
                    startActivity(intent)
                }
            }
            R.id.Shop -> {
                // Selecting Shop here starts another Shop activity on top of this one, with a
                // fresh tap counter.
                val intent = Intent(this, Shop::class.java).apply {
                    putExtra("id", "shop")
                }
                startActivity(intent)
            }
            R.id.Blog -> {
                val intent = Intent(this, Blog::class.java).apply {
                    putExtra("id", "blog")
                }
                startActivity(intent)
            }
            R.id.Leo -> {
                val intent = Intent(this, Leo::class.java).apply {
                    putExtra("id", "leo")
                }
                startActivity(intent)
            }
            R.id.Contact -> {
                val intent = Intent(this, Contact::class.java).apply {
                    putExtra("id", "contact")
                }
                startActivity(intent)
            }
            R.id.Setting -> {
                val intent = Intent(this, Setting::class.java).apply {
                    putExtra("id", "setting")
                }
                startActivity(intent)
            }
            R.id.demomodus -> {
                val intent = Intent(this, DemoModus::class.java).apply {
                    putExtra("id", "demomodus")
                }
                startActivity(intent)
            }
        }
        // The drawer closes for every item, including ids that match no branch. Returning true
        // marks the item as handled so the drawer shows it as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    override fun onBackPressed() {
        // While the drawer is open, back only closes it. The activity finishes only when back is
        // pressed with the drawer already closed.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }
}
