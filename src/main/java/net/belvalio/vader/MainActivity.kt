/*
 * Start screen. It first checks the stored firststart flag: on a first start it forwards to Notice
 * and finishes without ever setting a layout. Otherwise it shows the main layout in full screen
 * and asks for fine location permission when that is missing. It wires three image buttons that
 * start Pardus, Tigris and Leo, plus the navigation drawer. Pardus and Tigris open directly only
 * if the "setting" preferences mark them as the standard device or demo mode is on; otherwise
 * AddDevice opens with the device's id. A hidden tap counter on btnMenuIcon leads to Login, and
 * Back closes the drawer before it leaves.
 */
package net.belvalio.vader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

class MainActivity : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code handed to requestPermissions. It identifies this request when the permission
     * result comes back.
     */
    private val PERMISSION_REQUEST_FINE_LOCATION = 456
    var logincounter = 0
    var data = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The counter starts again at 0 on every creation of this screen.
        logincounter = 0

        val pref =  this.getSharedPreferences("setting", Context.MODE_PRIVATE)

        // Show the notice on the first start
        val firststart = pref.getString("firststart", "yes")!!.toString()

        if (firststart == "yes") {
            val intent = Intent(this, Notice::class.java)
            intent.putExtra("id", "notice")
            startActivity(intent)
            finish() // no layout is set, so this screen must not be returned to

        } else {

            // The layout is set only in this branch, so every findViewById below and in the
            // handlers depends on a non-first start.
            setContentView(R.layout.activity_main)
            // Edge to Edge Layout
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN


            findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
            findViewById<ImageButton>(R.id.imagebutton1).setOnClickListener(this)
            findViewById<ImageButton>(R.id.imagebutton2).setOnClickListener(this)
            findViewById<ImageButton>(R.id.imagebutton3).setOnClickListener(this)
            findViewById<ImageView>(R.id.Background).setOnClickListener(this)

            // Ask for the location permission
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is asked only when the permission is not yet granted. It does not
                // block, and setup continues at once.
                makeRequest()
            }

            // for NavigationDrawer
            findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
            findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Home)

        }
    }

    /**
     * Shows the system prompt for fine location, tagged with PERMISSION_REQUEST_FINE_LOCATION.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_REQUEST_FINE_LOCATION)
    }

    override fun onClick(v: View) {
        // Loaded on every click, though only the two device buttons read it.
        val pref =  this.getSharedPreferences("setting", Context.MODE_PRIVATE)

        when (v.id) {
            // Applies the onCreate flag set again when the background is tapped.
            R.id.Background -> {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
            }


            R.id.btnMenu -> findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START) // For starting the Drawer

            // Trace: taps one to four raise the counter from 0 to 4. The next tap finds 4 > 3,
            // resets it to 0, closes the drawer and starts Login.
            R.id.btnMenuIcon // The fifth touch on the Logo opens the login
            -> if (logincounter > 3) {
                logincounter = 0
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                val intent = Intent(this, Login::class.java)
                intent.putExtra("id", "login")
                startActivity(intent)
            } else {
                logincounter = logincounter + 1
            }

            R.id.imagebutton1 // Start Pardus Activity
            -> {
                //For if we open demomodus
                val demomodestring = pref.getString("demomodus", "no")

                // Example: with "standartdevicepardus" set to "no" and "demomodus" set to "yes",
                // Pardus opens. With both "no" or missing, AddDevice opens with id "pardus".
                if (pref.getString("standartdevicepardus", "no") == "yes") {
                    val intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                } else if (demomodestring == "yes") {
                    val intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                }
            }
            R.id.imagebutton2 // Start Tigris Activity
            -> {
                val demomodestring = pref.getString("demomodus", "no")
                // Same order of checks as the Pardus button, using the Tigris flag and the id
                // "tigris".
                if (pref.getString("standartdevicetigris", "no") == "yes") {
                    val intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                } else if (demomodestring == "yes") {
                    val intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                }
            }
            // Leo opens without any preference check.
            R.id.imagebutton3// Start Leo Activity
            -> {
                val intent = Intent(this, Leo::class.java)
                intent.putExtra("id", "leo")
                startActivity(intent)
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Shared "setting" preferences, read here only by the Tigris and Pardus entries.
        val pref =  this.getSharedPreferences("setting", Context.MODE_PRIVATE)

        // When clicking the NavigationDrawer
        when (item.itemId) {
            R.id.Home -> {
                // Starts a new MainActivity on top. That instance checks firststart again in its
                // own onCreate.
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("id", "main")
                startActivity(intent)
            }
            R.id.Leo -> {
                val intent = Intent(this, Leo::class.java)
                intent.putExtra("id", "leo")
                startActivity(intent)
            }
            R.id.Setting -> {
                val intent = Intent(this, Setting::class.java)
                intent.putExtra("id", "setting")
                startActivity(intent)
            }
            R.id.Shop -> {
                val intent = Intent(this, Shop::class.java)
                intent.putExtra("id", "shop")
                startActivity(intent)
            }
            R.id.Tigris -> {
                val demomodestring = pref.getString("demomodus", "no")
                // Tigris opens if it is the standard device or demo mode is on, otherwise
                // AddDevice opens. Both keys default to "no".
                if (pref.getString("standartdevicetigris", "no") == "yes") {
                    val intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                } else if (demomodestring == "yes") {
                    val intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                }
            }
            R.id.Pardus -> {
                val demomodestring = pref.getString("demomodus", "no")
                // Same routing as Tigris, using the Pardus flag and the id "pardus".
                if (pref.getString("standartdevicepardus", "no") == "yes") {
                    val intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                } else if (demomodestring == "yes") {
                    val intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                } else {
                    val intent = Intent(this, AddDevice::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                }
            }
            R.id.Contact -> {
                val intent = Intent(this, Contact::class.java)
                intent.putExtra("id", "contact")
                startActivity(intent)
            }
            R.id.Blog -> {
                val intent = Intent(this, Blog::class.java)
                intent.putExtra("id", "blog")
                startActivity(intent)
            }
            R.id.demomodus -> {
                val intent = Intent(this, DemoModus::class.java)
                intent.putExtra("id", "demomodus")
                startActivity(intent)
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START) // Closing the Drawer
        // Returning true shows the chosen item as selected. This happens even for ids that matched
        // no branch.
        return true
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does the default Back leave
     * this screen.
     */
    override fun onBackPressed() {

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {

            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START) }
        else {
            super.onBackPressed()
        }


    }

}
