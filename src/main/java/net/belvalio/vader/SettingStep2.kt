package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_setting_step2.*

/**
 * Second setting step for the device chosen in the setting activity (pardus or tigris).
 *
 * The login screen opens after tapping the menu icon (btnMenuIcon) more than four times.
 */

class SettingStep2 : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{ // Start Class

    // Device id from the starting intent. Only "pardus" and "tigris" change the title and let Add
    // Device open a screen. Any other value leaves the layout's title and makes Add Device do
    // nothing.
    var data: String = ""
    // Counts menu icon taps toward opening Login. It is held only in this instance, so it starts
    // again at 0 whenever the activity is recreated.
    var logincounter: Int = 0

    // *********************************
    // ************ CREATE *************
    // *********************************
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_step2)

        // Get given Information's from other Window
        // Throws if the intent has no extras at all. A missing "id" alone falls back to "nothing".
        val extras = intent.extras!! // set extras
        data = extras.getString("id", "nothing") // get the selected device

        if (data == "pardus"){ // Load correct Title
            Title3.setText(R.string.title3_settingpardus)
        }

        if (data == "tigris"){ // Load correct Title
            Title3.setText(R.string.title3_settingtigris)
        }

        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        // set listener
        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)

        // set onclick listener
        btnMenu.setOnClickListener(this)
        btnBacktoSelection.setOnClickListener(this)
        btnAddDevice.setOnClickListener(this)
        btnDeviceManagment.setOnClickListener(this)
        Background.setOnClickListener(this)

        // Mark Actual selected menupoint
        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Setting)

    }

    // *********************************
    // ************ CLICKED ************
    // *********************************
    override fun onClick(v: View) {

        // *********************************
        // ******* Detect Correct Data *****
        // *********************************
        @Suppress("UNREACHABLE_CODE")
        when (v.id){


            // Open leftmenu
            R.id.btnMenu -> run {

                val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                // Opens from the start edge: left in left-to-right layouts, right in right-to-left
                // ones.
                drawer.openDrawer(Gravity.START)

            }

            // *********************************
            // *********** Add Device **********
            // *********************************
            R.id.btnAddDevice -> run {

                ///
                ///PARDUS PART
                ///
                if (data == "pardus"){
                    // Open Window with extra information
                    val intent = Intent(this, AddDevice::class.java) // set class
                    // Sends "setting_pardus", distinct from the plain "pardus" that the drawer's
                    // Pardus entry sends.
                    intent.putExtra("id", "setting_pardus") // add Information

                    this.startActivity(intent) // start Intent
                }
                ///
                ///TIGRIS PART
                ///
                if (data == "tigris"){
                    // Open Window with extra information
                    val intent = Intent(this, AddDevice::class.java) // set class
                    // Same for Tigris with "setting_tigris".
                    intent.putExtra("id", "setting_tigris") // add Information

                    this.startActivity(intent) // start Intent
                }
            }


            //
            //Device management
            //
            R.id.btnDeviceManagment -> run {

                // Only shows a toast; no screen is opened.
                Toast.makeText(this, "Coming soon...", Toast.LENGTH_SHORT).show()


            }



            // back to selection
            R.id.btnBacktoSelection -> run {

                // Open Window with extra information
                val intent = Intent(this, Setting::class.java) // set class
                // Goes back to the choice by starting Setting with "setting", the same as the
                // drawer's Setting entry.
                intent.putExtra("id", "setting") // add Information

                this.startActivity(intent) // start Intent

            }

            R.id.btnMenuIcon -> run {
                // Taps 1 to 4 raise the counter from 0 to 4. The fifth tap sees 4 > 3, resets it
                // to 0 and opens Login.
                if (logincounter > 3) {
                    logincounter = 0
                    // close drawer
                    val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                    drawer.closeDrawer(Gravity.START)

                    // Switch to login menu
                    // Start Intent
                    val intent = Intent(this, Login::class.java) // set class
                    intent.putExtra("id", "login") // add Information

                    this.startActivity(intent) // start Intent
                }else{ logincounter += 1}


            }
        }

    }

    // *********************************
    // ****** ITEM SELECTED STUFF ******
    // *********************************
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Every drawer branch reads the same "setting" file that Notice and Scan write to.
        val sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

        // *********************************
        // ********* Detect Button *********
        // *********************************

        @Suppress("UNREACHABLE_CODE")
        when (item.itemId) {
            // Home Start
            R.id.Home -> run {

                // Start Intent
                val intent = Intent(this, MainActivity::class.java) // set class
                intent.putExtra("id", "main") // add Information

                this.startActivity(intent) // start Intent

            }

            // Setting Start
            R.id.Setting -> run {

                // Start Intent
                val intent = Intent(this, Setting::class.java) // set class
                intent.putExtra("id", "setting") // add Information

                this.startActivity(intent) // start Intent

            }

            // Pardus Start
            R.id.Pardus -> run {

                // Read before the branch, but used only when no default device is stored.
                val setdemomodus = sharedpreferences.getString("demomodus", "no")

                // A stored default Pardus device opens Pardus directly. Otherwise demo mode also
                // opens it, and only with neither set does AddDevice open. Missing keys read as
                // "no".
                if (sharedpreferences.getString("standartdevicepardus", "no") == "yes") {

                    // Open Window with extra information
                    val intent = Intent(this, Pardus::class.java) // set class
                    intent.putExtra("id", "pardus") // add Information

                    this.startActivity(intent) // start Intent

                }else{

                    // check if demo mode is activated
                    if (setdemomodus ==  "yes") {
                        val intent = Intent(this, Pardus::class.java) // set class
                        intent.putExtra("id", "pardus") // add Information

                        this.startActivity(intent) // start Intent
                    }else{
                        val intent = Intent(this, AddDevice::class.java) // set class
                        intent.putExtra("id", "pardus") // add Information

                        this.startActivity(intent) // start Intent
                    }

                }

            }

            // Tigris Start
            R.id.Tigris -> run {

                val setdemomodus = sharedpreferences.getString("demomodus", "no")

                // Same rule for Tigris with "standartdevicetigris": a default device or demo mode
                // opens Tigris, else AddDevice with id "tigris".
                if (sharedpreferences.getString("standartdevicetigris", "no") == "yes") {

                    // Open Window with extra information
                    val intent = Intent(this, Tigris::class.java) // set class
                    intent.putExtra("id", "tigris") // add Information

                    this.startActivity(intent) // start Intent

                }else{
                    // check if demo mode is activated
                    if (setdemomodus ==  "yes") {
                        val intent = Intent(this, Tigris::class.java) // set class
                        intent.putExtra("id", "tigris") // add Information

                        this.startActivity(intent) // start Intent
                    }else{
                        val intent = Intent(this, AddDevice::class.java) // set class
                        intent.putExtra("id", "tigris") // add Information

                        this.startActivity(intent) // start Intent
                    }
                }

            }

            // Leo Start
            R.id.Leo -> run {

                // Open Window with extra information
                val intent = Intent(this, Leo::class.java) // set class
                intent.putExtra("id", "leo") // add Information

                this.startActivity(intent) // start Intent

            }

            // Blog Start
            R.id.Blog -> run {

                // Open Window with extra information
                val intent = Intent(this, Blog::class.java) // set class
                intent.putExtra("id", "blog") // add Information

                this.startActivity(intent) // start Intent

            }

            // Shop Start
            R.id.Shop -> run {

                // Open Window with extra information
                val intent = Intent(this, Shop::class.java) // set class
                intent.putExtra("id", "shop") // add Information

                this.startActivity(intent) // start Intent

            }

            // Contact Start
            R.id.Contact -> run {

                // Open Window with extra information
                val intent = Intent(this, Contact::class.java) // set class
                intent.putExtra("id", "contact") // add Information

                this.startActivity(intent) // start Intent

            }

            R.id.demomodus -> run {

                // Open Window with extra information
                val intent = Intent(this, DemoModus::class.java) // set class
                intent.putExtra("id", "demomodus") // add Information

                this.startActivity(intent) // start Intent

            }

        }

        // close drawer
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer is closed after every item, including ones with no case above.
        drawer.closeDrawer(Gravity.START)
        // Returning true shows the tapped item as selected in the NavigationView.
        return true
    }

    // *********************************
    // ************** BACK *************
    // *********************************
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back first closes an open drawer. Only when the drawer is closed does the normal back
        // handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }

    }

}
