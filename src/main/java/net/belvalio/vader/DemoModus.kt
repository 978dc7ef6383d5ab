/*
 * Lets the user turn demo mode on or off with a toggle, stored as "yes" or "no" under "demomodus"
 * in the "setting" preferences. onCreate hides the system bars, registers this activity for the
 * menu button, toggle, background and drawer, and sets the toggle from the stored value.
 * onNavigationItemSelected reads the same preference, where "yes" lets the Tigris and Pardus
 * entries open their screens instead of AddDevice. Intro writes "no" whenever it is created, so
 * demo mode lasts only until then.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ToggleButton

class DemoModus: AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{
    /**
     * Per-instance count of btnMenuIcon taps. It is not stored anywhere, so a new instance of this
     * screen starts again at 0.
     */
    var logincounter : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_demomodus)

        // full screen mode
        val decorView = window.decorView
        val uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOption

        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
        // Clicks on the toggle arrive in onClick, where its already-updated checked state is
        // saved.
        findViewById<ToggleButton>(R.id.toggleButton).setOnClickListener(this)
        findViewById<ImageView>(R.id.Background).setOnClickListener(this)

        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.demomodus)

        // An unset key reads as "no". Only the exact value "yes" checks the toggle; any other
        // value leaves it in whatever state the layout gives it.
        val settings = getSharedPreferences("setting", Context.MODE_PRIVATE )
        val Demomodus = settings.getString("demomodus", "no")


        if (Demomodus == "yes"){
            findViewById<ToggleButton>(R.id.toggleButton).isChecked = true
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnMenuIcon -> {
                // The fifth tap opens Login: the counter reaches 4 after four taps, and 4 > 3
                // holds on the next one.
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
            R.id.toggleButton -> {
                // Takes a new editor on each click; only the one key is changed before commit.
                val settings = getSharedPreferences("setting", Context.MODE_PRIVATE )
                val editor = settings.edit()
                // A ToggleButton flips its checked state before the click listener runs, so this
                // reads the state the user just chose.
                if(findViewById<ToggleButton>(R.id.toggleButton).isChecked){
                    print("Aktiv")
                    // commit writes the change synchronously, so "yes" is stored before
                    // MainActivity is started.
                    editor.putString("demomodus", "yes").commit()

                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("id", "main")
                    startActivity(intent)

                }
                else{
                    print("InAktiv")
                    // Turning demo mode off stores "no" and keeps the user on this screen.
                    editor.putString("demomodus", "no").commit()
                }
            }
            R.id.Background -> {
                // Applies the full-screen flags again when the background is tapped, hiding bars
                // that a swipe may have shown.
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
     * Starts a new activity for the chosen drawer item, with an "id" extra naming it; picking the
     * demo mode entry here opens another DemoModus over this one. The drawer closes and true is
     * returned for every item.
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
                // Both keys default to "no". Standard device "yes" opens Tigris; otherwise demo
                // mode "yes" opens Tigris; otherwise AddDevice opens with extra "tigris".
                // Switching the toggle on in this screen is what makes the middle case apply.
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
                // Same order of checks for Pardus, with the "pardus" extra on AddDevice.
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
     * Back closes an open drawer; only when the drawer is closed does the default Back handling
     * end this screen.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
