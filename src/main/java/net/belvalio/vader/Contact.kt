/*
 * Shows the contact screen with the app's version label, in full screen with a side navigation
 * drawer. onCreate hides the system bars, registers this activity for drawer choices and for
 * clicks on the menu button and background image, checks the Contact entry, and writes the label
 * plus the version into lblVersion. onClick opens the drawer, counts hidden taps toward Login, or
 * hides the system bars again. onNavigationItemSelected starts the chosen screen, routing the
 * device entries through the "setting" preferences.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

class Contact: AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{
    /**
     * Tap counter for the hidden path to Login. It is kept per instance only and reset to 0 once
     * Login is started.
     */
    var logincounter : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contact)

        // full screen mode
        val decorView = window.decorView
        // These flags hide both bars, and IMMERSIVE_STICKY lets a swipe show them for a moment
        // without leaving full screen.
        val uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOption

        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
        // The background image is made clickable only so that a tap on it can hide the system bars
        // again in onClick.
        findViewById<ImageView>(R.id.Background).setOnClickListener(this)

        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Contact)

        // Version Info
        var version = "2.0.0"
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Joins the lbl_version string, one space and the version, so a label "Version" with
        // version 2.0.0 reads "Version 2.0.0".
        val versionLabel = getString(R.string.lbl_version)+" "+ version
        findViewById<TextView>(R.id.lblVersion).text = versionLabel

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnMenuIcon -> {
                // Needs five taps: taps one to four take the counter to 4, and the fifth finds it
                // above 3, resets it, closes the drawer and opens Login.
                if (logincounter>3){
                    logincounter = 0
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    val intent = Intent(this, Login::class.java)
                    intent.putExtra("id", "login")
                    startActivity(intent)
                }
                else{
                    logincounter += 1
                }

            }
            R.id.btnMenu -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
            R.id.Background -> {
                // Applies the same flags as onCreate again, so a tap on the background hides bars
                // that a swipe brought back.
                val decorView = window.decorView
                val uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
                decorView.systemUiVisibility = uiOption

            }
        }
    }

    /**
     * Maps each drawer item to a fresh activity carrying an "id" extra, so choosing Contact starts
     * a second Contact. The drawer is closed and true returned whatever was picked, so the item
     * shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val settings = getSharedPreferences("setting", Context.MODE_PRIVATE )
        when(item.itemId) {
            R.id.Home -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("id", "main")
                startActivity(intent)
            }
            R.id.Shop -> {
                val intent = Intent(this, Shop::class.java)
                intent.putExtra("id", "shop")
                startActivity(intent)
            }
            R.id.Blog -> {
                val intent = Intent(this, Blog::class.java)
                intent.putExtra("id", "blog")
                startActivity(intent)
            }
            R.id.Contact -> {
                val intent = Intent(this, Contact::class.java)
                intent.putExtra("id", "contact")
                startActivity(intent)
            }
            R.id.Setting -> {
                val intent = Intent(this, Setting::class.java)
                intent.putExtra("id", "setting")
                startActivity(intent)
            }
            R.id.Leo -> {
                val intent = Intent(this, Leo::class.java)
                intent.putExtra("id", "leo")
                startActivity(intent)
            }
            R.id.Tigris -> {
                // Missing keys count as "no". Tigris opens when its standard-device key or demo
                // mode is "yes", with the standard device checked first. Otherwise AddDevice opens
                // with extra "tigris", so the same screen serves both device entries.
                val demomodus = settings.getString("demomodus", "no" )
                val standardtigris = settings.getString("standartdevicetigris", "no")
                if (standardtigris == "yes"){
                    val intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                }
                else {
                    if (demomodus=="yes"){
                        val intent = Intent(this, Tigris::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    }
                    else {
                        val intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    }
                }

            }
            R.id.Pardus -> {
                // Pardus follows the same rule using "standartdevicepardus", falling back to
                // AddDevice with "pardus".
                val demomodus = settings.getString("demomodus", "no" )
                val standardpardus = settings.getString("standartdevicepardus", "no")
                if (standardpardus == "yes"){
                    val intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                }
                else{
                    if (demomodus=="yes"){
                        val intent = Intent(this, Pardus::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    }
                    else {
                        val intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    }
                }

            }
            R.id.demomodus -> {
                val intent = Intent(this, DemoModus::class.java)
                intent.putExtra("id", "demomodus")
                startActivity(intent)
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Back first closes an open drawer and leaves this screen through the default handling only
     * when the drawer is already shut.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

}
