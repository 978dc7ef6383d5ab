/*
 * Lets the user register one of two kinds of BLE device by typing or scanning a serial, then
 * scanning for a device that matches it. onCreate reads the "id" extra and uses it to pick the
 * screen's background, titles, checked drawer item and mDeviceType. It also asks for location
 * permission and prepares BleManager. The search button checks the serial and starts a scan. The
 * scan callback compares each result with the serial; on a match it saves the device's details to
 * the "setting" preferences and opens the Pardus or Tigris screen. onResume copies a stored
 * "scancode" into the serial field, and onStop ends any scan still running.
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
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState

/**
 * Acts as its own listener for button clicks, drawer item selection and focus changes, so onClick,
 * onNavigationItemSelected and onFocusChange each branch on the view or item id.
 */
class AddDevice() : AppCompatActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, View.OnFocusChangeListener {

    /**
     * Counts taps on btnMenuIcon in onClick. It goes 0, 1, 2, 3, 4; the tap after that sees 4 > 3,
     * resets it to 0 and opens Login.
     */
    var logincounter: Int = 0
    /**
     * Set to true once onScanning finds a match, so that onScanFinished skips the "not found"
     * message. Nothing in this class sets it back to false.
     */
    var mFoundDevice: Boolean = false
    /**
     * The "id" extra this screen was started with, such as "pardus" or "setting_tigris". onCreate
     * and btnCancel branch on it, and onResume may replace it with the value btnScan saved.
     */
    var data: String = ""
    /**
     * Either "pardus" or "tigris", set in onCreate from data; it stays empty for any other id.
     * onScanning only accepts a device of this type, and the search button only checks the
     * serial's format when it is "tigris".
     */
    var mDeviceType: String = ""

    val PERMISSION_REQUEST_FINE_LOCATION: Int = 456

    /**
     * Asks for fine location only, using the request code held in the field above.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_FINE_LOCATION
        )
    }

    /**
     * Order matters here: setContentView must come before any findViewById. The id-based branches
     * then style the screen, and BLE setup runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adddevice)
        // Hides the status and navigation bars in sticky immersive mode; a tap on the background
        // applies the same flags again.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        var intent: Intent = getIntent()
        // extras is force-unwrapped, so starting this screen with no extras at all throws. An
        // intent with extras but no "id" gives "nothing", which matches none of the branches below
        // and leaves mDeviceType empty.
        data = intent.extras!!.getString("id", "nothing")

        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnScan).setOnClickListener(this)
        findViewById<ImageView>(R.id.Background).setOnClickListener(this)
        findViewById<EditText>(R.id.txtSerial).setOnFocusChangeListener(this)

        // Hides any soft keyboard that is up for whatever view holds focus once the layout is set.
        val view = this.currentFocus
        if (view != null) {
            val keyboard =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // The four ids are compared one by one. The "setting_" ids use the same look and device
        // type as the plain ones, but check the Setting drawer item instead, and btnCancel sends
        // them back to SettingStep2 rather than MainActivity.
        if (data.equals("pardus")) {
            findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Pardus)
            findViewById<ImageView>(R.id.Background).setBackgroundResource(R.drawable.background_pardus)
            findViewById<TextView>(R.id.Title1).setText(R.string.producttitle_pardus)
            findViewById<TextView>(R.id.Title2).setText(R.string.productslogan_pardus)
            mDeviceType = "pardus"
        }

        if (data.equals("tigris")) {
            findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Tigris)
            findViewById<ImageView>(R.id.Background).setBackgroundResource(R.drawable.background_tigris)
            findViewById<TextView>(R.id.Title1).setText(R.string.producttitle_tigris)
            findViewById<TextView>(R.id.Title2).setText(R.string.productslogan_tigris)
            mDeviceType = "tigris"
        }

        if (data.equals("setting_pardus")) {
            findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Setting)
            findViewById<ImageView>(R.id.Background).setBackgroundResource(R.drawable.background_pardus)
            findViewById<TextView>(R.id.Title1).setText(R.string.producttitle_pardus)
            findViewById<TextView>(R.id.Title2).setText(R.string.productslogan_pardus)
            mDeviceType = "pardus"
        }

        if (data.equals("setting_tigris")) {
            findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Setting)
            findViewById<ImageView>(R.id.Background).setBackgroundResource(R.drawable.background_tigris)
            findViewById<TextView>(R.id.Title1).setText(R.string.producttitle_tigris)
            findViewById<TextView>(R.id.Title2).setText(R.string.productslogan_tigris)
            mDeviceType = "tigris"
        }

        // request location permission if not yet granted
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // BLE scan results need location permission from Android 6.0 onwards. The request code
            // is 456.
            makeRequest()
        }


        //########## PREPARE BLUETOOTH ###################################
        BleManager.getInstance().init(application)
        // Each later BleManager operation gets a 5000 ms timeout, and the library's log output is
        // switched on.
        BleManager.getInstance ().setOperateTimeout(5000)
        BleManager.getInstance().enableLog(true);
        BleManager.getInstance().isSupportBle
        // If the Bluetooth adapter is off, the library is asked to switch it on before any scan
        // can start.
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
        }
        //########## PREPARE BLUETOOTH ###################################
    }




    /**
     * Whenever the serial field gains or loses focus, the keyboard is hidden.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.txtSerial) {
            hideKeyboard(v)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.Background -> {
                // Applies the immersive flags from onCreate again when the bars have come back.
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
            R.id.btnMenuIcon -> {
                if (logincounter > 3) {
                    logincounter = 0
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    var intent = Intent(this, Login::class.java)
                    intent.putExtra("id", "login")
                    startActivity(intent)
                } else {
                    logincounter++
                }
            }
            R.id.btnCancel -> {
                // Each id sends Cancel to a different screen. A data value other than these four
                // starts nothing.
                if (data.equals(("pardus"))) {
                    var intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("id", "main")
                    startActivity(intent)
                }
                if (data.equals(("tigris"))) {
                    var intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("id", "main")
                    startActivity(intent)
                }

                if (data.equals(("setting_pardus"))) {
                    var intent = Intent(this, SettingStep2::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                }

                if (data.equals(("setting_tigris"))) {
                    var intent = Intent(this, SettingStep2::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                }
            }

            R.id.btnMenu -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }

            R.id.btnScan -> {
                // Saves the current id under "scandata" before opening Scan. onResume reads it
                // back and clears it when this screen returns to the front.
                var sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
                val sharededitor = sharedpreferences.edit()
                sharededitor.putString("scandata", data).commit()
                var intent = Intent(this, Scan::class.java)
                intent.putExtra("id", "scan")
                intent.putExtra("lastItend", "scan")
                startActivity(intent)
            }

            R.id.btnSearch -> {
                var edtSerial = findViewById<EditText>(R.id.txtSerial).text.toString()
                // An empty serial only shows a toast. The search button stays enabled and no scan
                // starts.
                if (edtSerial.equals("")) {
                    Toast.makeText(
                        this,
                        R.string.msgbox_NOQRCODE,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // For tigris, the serial must read name;pin;startcode because onScanning splits
                    // it there. transValue reads the start code as two hex digits, then one hex
                    // letter or a number.
                    if (mDeviceType == "tigris" && !findViewById<EditText>(R.id.txtSerial).text.trim().matches(Regex("[^;]*;[^;]*;[0-9A-Fa-f]{2}([A-Fa-f]|[0-9]+)(;.*)?"))) {
                        Toast.makeText(
                            this,
                            R.string.msgbox_NOQRCODE,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Disabling the button stops a second scan from starting while one is
                        // running. onScanFinished enables it again only when nothing matched.
                        Toast.makeText(
                            this,
                            "Searching. Please wait...",
                            Toast.LENGTH_SHORT
                        ).show()
                        findViewById<Button>(R.id.btnSearch).isEnabled = false
                        startSearchBLEDevice();
                    }

                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    fun hideKeyboard(view: View) {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Starts one BleManager scan. Its callback handles each result as it comes in and reports when
     * the scan ends; the activity's fields are its only link to the rest of the screen.
     */
    fun startSearchBLEDevice() {
        var mBleScanCallback = (object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                println("onScanStarted");
            }

            // Called once for each device the scan reports. The name's first two letters, compared
            // in upper case, decide the branch: "RN" is checked against a pardus serial and "TI"
            // against a tigris one.
            override fun onScanning(result: BleDevice) {
                println("onScanning");

                println("BLE DEVICE GEFUNDEN: " + result.name.toString())

                // Results without a name of at least two letters are skipped.
                if ((result.name != null) && (result.name.length > 1)) {

                    if ((result.name.subSequence(0,2).toString().toUpperCase()) == "RN") {
                        println("PARDUS gefunden")

                        // Strips colons from the MAC address, so "AA:BB:CC:DD:EE:FF" becomes
                        // "AABBCCDDEEFF". Compared in upper case, this matches a typed serial of
                        // "aabbccddeeff".
                        var id : String = result.mac.replace(":","").trim()
                        var name : String = result.name

                        var qrserial : String = findViewById<EditText>(R.id.txtSerial).text.toString()

                        if ((id.replace(":","").trim().toUpperCase() == qrserial.trim().toUpperCase()) && (mDeviceType == "pardus")) {
                            mFoundDevice = true
                            // Scanning stops at the first match. The saved flag later lets the
                            // drawer's Pardus item skip this screen.
                            BleManager.getInstance().cancelScan()

                            // SAVE DEVICE FOR REUSE
                            var sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
                            val sharededitor = sharedpreferences.edit()
                            sharededitor.putString("standartdevicepardus", "yes").commit()
                            sharededitor.putString("standartdevicepardusname", name).commit()

                            println("*** FOUND DEVICE ***")
                            BleManager.getInstance().disconnectAllDevice()
                            // Blocks the callback's thread for 4000 ms after the disconnect and
                            // before the Pardus screen starts.
                            Thread.sleep(4000)

                            var intent = Intent(this@AddDevice, Pardus::class.java)
                            intent.putExtra("id", "pardus")
                            startActivity(intent)
                            // Returning here means the tigris check below is not run for this
                            // result.
                            return
                        }
                    }


                    if (((result.name.subSequence(0,2).toString().toUpperCase()) == "TI") && (mDeviceType == "tigris")) {
                        println("TIGRIS gefunden")

                        // The trimmed advertised name must equal the first field of the serial
                        // exactly, case included.
                        var name : String = result.name.trim()
                        var pin : String
                        var startcode : String

                        // format: name;pin;startcode
                        var values : List<String>

                        // The serial is split into name, pin and startcode. The tigris branch of
                        // the search button only starts a scan when the text has that form.
                        values = findViewById<EditText>(R.id.txtSerial).text.toString().trim().split(";")
                        // Index 2 is always present, because the search button only starts a
                        // tigris scan when the serial has at least three fields separated by
                        // semicolons.
                        var qrserial : String = values[0]
                        pin = values[1]
                        startcode = values[2]

                        if ((name == qrserial) && (mDeviceType == "tigris")) {
                            mFoundDevice = true
                            BleManager.getInstance().cancelScan()

                            // SAVE DEVICE FOR REUSE
                            var sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
                            val sharededitor = sharedpreferences.edit()
                            // All four values are saved so that the Tigris screen and the drawer's
                            // Tigris item can reuse this device without scanning again.
                            sharededitor.putString("standartdevicetigris", "yes").commit()
                            sharededitor.putString("standartdevicetigrisname", qrserial).commit()
                            sharededitor.putString("standartdevicetigrispin", pin).commit()
                            sharededitor.putString("standartdevicetigrisstartcode", startcode).commit()
                            // Worked example: startcode "A35" gives dim1 = 10, dim2 = 3, dim3 =
                            // 5, so dim1_B = 4, dim2_B = 1 and dim1_C = 8. The first two
                            // characters are single digits; everything after them becomes dim3.
                            var dim1 = transValue(startcode.substring(0,1))
                            // The first two characters are read separately and the rest as one
                            // value. For example, "C29" gives 12, 2 and 9, then dim1_B = 6, dim2_B
                            // = 0 after clamping, and dim1_C = 10.
                            var dim2 = transValue(startcode.substring(1,2))
                            var dim3 = transValue(startcode.substring(2))
                            var dim1_B = (dim1-6)
                            var dim2_B = (dim2-2)
                            var dim1_C = (dim1-2)
                            // Differences below zero are clamped to 0. For example, startcode
                            // "120" gives dim1 = 1, so dim1_B would be -5 and dim1_C -1; both
                            // become 0.
                            if (dim1_B < 0) dim1_B=0
                            if (dim2_B < 0) dim2_B=0
                            if (dim1_C < 0) dim1_C=0

                            // Three sets of values are stored. s3 holds the decoded values, s2
                            // holds the reduced dim1 and dim2 with the same dim3, and s1 holds
                            // dim1_C, the decoded dim2 and a fixed "10".
                            sharededitor.putString("standartdevicetigrisstartcode_s3_dim1", dim1.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s3_dim2", dim2.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s3_dim3", dim3.toString()).commit()

                            sharededitor.putString("standartdevicetigrisstartcode_s2_dim1", dim1_B.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s2_dim2", dim2_B.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s2_dim3", dim3.toString()).commit()

                            sharededitor.putString("standartdevicetigrisstartcode_s1_dim1", dim1_C.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s1_dim2", dim2.toString()).commit()
                            sharededitor.putString("standartdevicetigrisstartcode_s1_dim3", "10").commit()

                            println("*** FOUND DEVICE ***")
                            BleManager.getInstance().disconnectAllDevice()
                            Thread.sleep(4000)

                            var intent = Intent(this@AddDevice, Tigris::class.java)
                            intent.putExtra("id", "tigris")
                            startActivity(intent)


                        }
                    }

                }




            }

            // single hex digit "A".."F" to 10..15, anything else parsed as decimal
            fun transValue(p: String): Int {
                // Only a single letter from A to F maps to 10–15. Any other text goes through
                // parseInt, so "29" gives 29, while a string that is not a number throws
                // NumberFormatException.
                val value = p.toUpperCase()
                return when (value) {
                    "A" -> 10
                    "B" -> 11
                    "C" -> 12
                    "D" -> 13
                    "E" -> 14
                    "F" -> 15
                    else -> Integer.parseInt(value)
                }
            }

            // Runs when the scan ends, including after the cancelScan call on a match. The flag
            // decides whether the user is told that nothing was found.
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                println("onScanFinished");

                if (mFoundDevice == false) {
                    println("Gerät nicht gefunden!")
                    Toast.makeText(
                        this@AddDevice,
                        R.string.msgbox_DEVICENOTFOUND,
                        Toast.LENGTH_SHORT
                    ).show()
                    // Enables the search button again so that the user can try another serial.
                    findViewById<Button>(R.id.btnSearch).isEnabled = true
                    Thread.sleep(500)
                }

            }
        })
        BleManager.getInstance().scan(mBleScanCallback);
    }





    /**
     * The three preference flags are read before the switch. Only the Tigris and Pardus items use
     * them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        var sharedpreferences =
            getSharedPreferences("setting", Context.MODE_PRIVATE) // SharedPreferences Datei laden bzw. erstellen und in Read/Write-Mode öffnen
        var demo_flag = sharedpreferences.getString("demomodus", "no")
        var pardus_flag = sharedpreferences.getString("standartdevicepardus", "no")
        var tigris_flag = sharedpreferences.getString("standartdevicetigris", "no")


        when (item.itemId) {
            R.id.Home -> {
                var intent = Intent(this, MainActivity::class.java)
                intent.putExtra("id", "main")
                startActivity(intent)
            }

            R.id.Blog -> {
                var intent = Intent(this, Blog::class.java)
                intent.putExtra("id", "blog")
                startActivity(intent)
            }

            R.id.Contact -> {
                var intent = Intent(this, Contact::class.java)
                intent.putExtra("id", "contact")
                startActivity(intent)
            }

            R.id.Leo -> {
                var intent = Intent(this, Leo::class.java)
                intent.putExtra("id", "leo")
                startActivity(intent)
            }

            R.id.Setting -> {
                var intent = Intent(this, Setting::class.java)
                intent.putExtra("id", "setting")
                startActivity(intent)
            }

            R.id.Shop -> {
                var intent = Intent(this, Shop::class.java)
                intent.putExtra("id", "shop")
                startActivity(intent)
            }

            R.id.demomodus -> {
                var intent = Intent(this, DemoModus::class.java)
                intent.putExtra("id", "demomodus")
                startActivity(intent)
            }


            R.id.Tigris -> {
                // A saved tigris device or demo mode "yes" opens the Tigris screen directly.
                // Otherwise this screen is opened again with id "tigris" to add one.
                if (tigris_flag == "yes") {
                    var intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                } else {
                    if (demo_flag == "yes") {
                        var intent = Intent(this, Tigris::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    } else {
                        var intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    }
                }
            }

            R.id.Pardus -> {
                // Follows the same rule as the Tigris item, but uses the saved pardus flag and the
                // Pardus screen.
                if (pardus_flag == "yes") {
                    var intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                } else {
                    if (demo_flag == "yes") {
                        var intent = Intent(this, Pardus::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    } else {
                        var intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    }
                }
            }

        }

        // The drawer is closed and the selection is reported as handled for every item, whether or
        // not it matched a case.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }







    /**
     * The local data shadows the field and holds the scanned code; this.data is the launch id.
     * Each non-empty preference value is used once and then cleared. Only data is restored, and
     * mDeviceType keeps its value from onCreate.
     */
    override fun onResume() {
        var sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val sharededitor = sharedpreferences.edit()

        var data = sharedpreferences.getString("scancode", "")
        var nextdo = sharedpreferences.getString("scandata", "")
        if (data != "") {
            findViewById<EditText>(R.id.txtSerial).setText(data)
            sharededitor.putString("scancode", "").commit()
        }

        if (nextdo != "") {
            this.data = nextdo
            sharededitor.putString("scandata", "").commit()
        }
        super.onResume()
    }


    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise it uses the normal back behaviour.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()


        }
    }


    override fun onStop() {
        super.onStop()
        println("onStop");
        // Stops a scan that is still running and drops all connections when the screen is no
        // longer visible, so a search started here does not go on in the background.
        if (BleManager.getInstance().scanSate==BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().disconnectAllDevice();
    }
}
