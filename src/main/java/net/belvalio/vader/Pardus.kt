/*
 * Drives a Bluetooth LE device between positions 0 to 3 from one screen, or only animates the
 * screen in demo mode. Outside demo mode, onCreate starts searchDevice, which scans for the device
 * name stored in preferences. A match leads to connectDevice, which subscribes to notifications
 * and writes P9. Each notified first byte goes through setDeviceStufe, which updates mCurrentStufe
 * and calls setStufe, ringAnimation and boundsButton. Button presses go through setNewDeviceStufe,
 * which records the target in mNewStufe and writes a fixed sequence of commands chosen by the
 * current and target positions. mDestroy stops reconnect and rescan loops once the activity is
 * destroyed.
 */
package net.belvalio.vader

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException

import java.lang.Thread.sleep

/**
 * Serves as its own click listener and drawer-item listener, so onClick and
 * onNavigationItemSelected receive every event registered in onCreate.
 */
class Pardus : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Counts btnMenuIcon clicks toward opening the Login screen; onClick resets it to 0 once the
     * screen opens.
     */
    var logincounter = 0
    /**
     * Set to true only in onDestroy and reset in onStart and onCreate; the scan and connection
     * callbacks check it so they stop rescanning and stop touching the UI after destruction.
     */
    var mDestroy = false
    /**
     * True from the moment a scanned name matches, which is before the connection completes;
     * connection failure and disconnection reset it to false.
     */
    var mFoundDevice = false
    /**
     * Last position reported by the device, written only in setDeviceStufe; "" until the first
     * report, and it keeps its value across disconnects.
     */
    var mCurrentStufe = ""
    /**
     * Position requested by a button that the device has not reported yet; "" when none is pending.
     */
    var mNewStufe = ""

    /**
     * Service UUID passed to every notify, read and write call on the device.
     */
    var uuid_service: String = "00035B03-58E6-07DD-021A-08123A000300"
    /**
     * The read, write and notify UUIDs hold the same characteristic, so commands and position
     * reports share one channel.
     */
    var uuid_characteristic_read: String =    "00035B03-58E6-07DD-021A-08123A000301"
    var uuid_characteristic_write: String =   "00035B03-58E6-07DD-021A-08123A000301"
    var uuid_characteristic_notify: String =  "00035B03-58E6-07DD-021A-08123A000301"

    // Request code for location permission request.
    val PERMISSION_REQUEST_FINE_LOCATION = 456

    /**
     * The answer arrives asynchronously; onCreate does not wait for it before scanning.
     */
    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_FINE_LOCATION
        )
    }




    /**
     * Reapplies the immersive full-screen flags each time the activity becomes visible again, and
     * clears mDestroy.
     */
    override fun onStart() {
        super.onStart()

        println("onStart")

        mDestroy = false

        // IMMERSIVE_STICKY together with HIDE_NAVIGATION and FULLSCREEN hides both system bars,
        // and the layout flags keep the content laid out as if the bars were absent.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Wires all listeners, draws position 0, then either shows the demo label or sets up BLE and
     * starts the first scan.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pardus_connect)

        mDestroy = false

        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)

        // Navigation
        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
        findViewById<ImageView>(R.id.Background).setOnClickListener(this)

        // Menu Navigation
        findViewById<ImageButton>(R.id.btnNavDown).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavTop).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavLeft).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavRight).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPower).setOnClickListener(this)

        // Marks this screen's entry in the drawer as the current one.
        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Pardus)

        // Draws the off state and also stores "0" as lastpardusstufe, so the power button's first
        // press targets position 2.
        setStufe("0")

        // load shared preferences
        val standartPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

        // In demo mode no BLE call is made here, so no scan or connection takes place; the buttons
        // then only change the screen.
        if (standartPreferences.getString("demomodus", "no") == "yes") {

            findViewById<TextView>(R.id.lblDemoModus).setText(R.string.lbl_demomodus)
            findViewById<TextView>(R.id.lblDemoModus).setVisibility(View.VISIBLE);

        } else {

            findViewById<TextView>(R.id.lblDemoModus).setVisibility(View.INVISIBLE);


            // The location permission is requested only when it is missing; the code goes on to
            // scan whether or not it is granted yet.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

                makeRequest()

            }


            // init must come before any other BleManager call; the operate timeout is 10000 ms.
            BleManager.getInstance().init(application)
            BleManager.getInstance()
                .setOperateTimeout(10000)
                .enableLog(true)

            // Fehlerabfragen BLE IS SUPPORTED
            if (!BleManager.getInstance().isSupportBle()) {
                //Mitteilungsbox
                val toast = Toast.makeText(this, R.string.msgbox_BLEisUnsupportet, Toast.LENGTH_SHORT)
                // The unsupported-BLE toast is informational only; execution continues to the
                // enable check and the scan.
                toast.show()
            }

                // Fehlerabfragen BLUETOOTH IS ENABLED
            if (!BleManager.getInstance().isBlueEnable()) {
                // enableBluetooth is issued without waiting for the adapter to come on, and
                // searchDevice runs right after.
                BleManager.getInstance().enableBluetooth()
                //Mitteilungsbox
                    val toast = Toast.makeText(this, R.string.msgbox_BLEisOFF, Toast.LENGTH_SHORT)
                    toast.show()
            }

            // Starts the scan and reconnect cycle that drives the rest of the BLE flow.
            searchDevice()

        }


    }

    /**
     * Scans for the device whose name is stored as standartdevicepardusname (default "no"). On a
     * match it stops scanning and calls connectDevice. A scan that ends with no match calls
     * searchDevice again.
     */
    fun searchDevice() {

        // load shared preferences
        var standartPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

        // BLE Scanning
        val mstandartdevicepardusname = standartPreferences.getString("standartdevicepardusname", "no")

        // Each call starts a new scan with a fresh callback; retries come from onScanFinished and
        // from the connection callbacks.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {

                println("onScanStarted")
            }

            // Called once per advertised device; devices with a null or empty name are skipped
            // before the name comparison.
            override fun onScanning(bleDevice: BleDevice) {

                println("onScanning")

                // Empfangene Daten
                if (bleDevice.getName() != null && bleDevice.getName()
                        .length > 0) {

                    val bledevice = bleDevice.getName()

                    // Exact, case-sensitive match against the stored name; the first match wins.
                    if (bledevice == mstandartdevicepardusname) {

                        println("PARDUS gefunden")

                        // Set before connectDevice, so setNewDeviceStufe can see true while
                        // getConnectDevice still finds no connected device.
                        mFoundDevice = true

                        // The scan is cancelled first so scanning and connecting do not run at the
                        // same time.
                        BleManager.getInstance().cancelScan();
                        connectDevice(bleDevice);


                        // ENDE BLE Scanning
                        return
                    }
                }
            }

            // On a successful match the flag is already true, so a cancelled scan does not restart
            // here.
            override fun onScanFinished(scanResultList: List<BleDevice>) {
                println("onScanFinished")

                // A scan that ends without finding the stored name starts another one and shows a
                // toast each time, so scanning repeats until the device appears or the screen is
                // destroyed.
                if (!mFoundDevice && !mDestroy) {

                    println("Gerät nicht gefunden!")

                    //Mitteilungsbox
                    val toast = Toast.makeText(this@Pardus, R.string.msgbox_DEVICENOTFOUND, Toast.LENGTH_SHORT)
                    toast.show()

                    BleManager.getInstance().disconnectAllDevice()

                    searchDevice()

                }

            }
        })


    }

    /**
     * Connects to the scanned device. On success it subscribes to notifications, writes P9 once
     * the subscription holds, and reads the characteristic once. On failure or disconnection it
     * resets the screen to position 0 and scans again, unless the activity is destroyed.
     */
    private fun connectDevice(mbleDevice: BleDevice) {



        BleManager.getInstance().connect(mbleDevice, object : BleGattCallback() {
            override fun onStartConnect() {
                println("onStartConnect")
            }

            // Runs the same reset as a disconnect, minus the toast and vibration.
            override fun onConnectFail(exception: BleException) {

                println("onConnectFail")

                // After onDestroy, returning early stops a new scan from starting and keeps the
                // destroyed views untouched.
                if (mDestroy)
                    return;

                BleManager.getInstance().disconnectAllDevice()

                // Cleared so setNewDeviceStufe reports the device as not found and restarts the
                // search if a button is pressed meanwhile.
                mFoundDevice = false

                // Only the screen is reset; mCurrentStufe keeps the last reported position.
                setStufe("0")
                boundsButton("0")
                ringAnimation("0")

                // Starts the scan loop again, which ends only on a name match or after
                // destruction.
                searchDevice()


            }

            // The notify subscription and the read are issued back to back without waiting for
            // each other.
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {

                println("onConnectSuccess")

                val toast = Toast.makeText(this@Pardus, R.string.msgbox_DEVICECONNECTED, Toast.LENGTH_SHORT)
                toast.show()

                // All position reports enter through this subscription; P9 is written only after
                // it succeeds, so a reply to P9 can be received.
                BleManager.getInstance().notify(bleDevice

                    , uuid_service, uuid_characteristic_notify

                , object : BleNotifyCallback() {
                    override fun onNotifySuccess() {

                        println("onNotifySuccess")

                        // start device position; a request from before this connection is void
                        mNewStufe = ""
                        writeDevice(bleDevice,"P9")

                    }

                    override fun onNotifyFailure(exception: BleException) {

                        println("onNotifyFailure")

                    }

                    // Only the first byte is used. Byte.toString gives its signed decimal value,
                    // so a byte 49 becomes the string "49" for setDeviceStufe.
                    override fun onCharacteristicChanged(data: ByteArray) {

                        println("onCharacteristicChanged")

                        val d = "DATA: " + data[0].toString();
                        println(d)

                        // Called on whatever thread FastBle delivers notifications on, and it
                        // updates views directly.
                        setDeviceStufe(data[0].toString())

                    }
                })


                // The read result is only logged; position state comes from notifications.
                BleManager.getInstance().read(bleDevice
                    ,uuid_service, uuid_characteristic_read

                    , object : BleReadCallback() {
                        override fun onReadSuccess(data: ByteArray) {

                            println("onReadSuccess")

                            val d = "DATA: " + data.contentToString();
                            println(d)

                        }

                        override fun onReadFailure(exception: BleException) {

                            println("onReadFailure")

                        }
                    })

            }

            // Handles both an active and a passive disconnect the same way, apart from the
            // mDestroy early return.
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {

                println("onDisConnected")

                // onDestroy sets mDestroy before calling disconnectAllDevice, so the disconnect it
                // triggers ends here without a rescan.
                if (mDestroy)
                    return;

                //Mitteilungsbox
                val toast = Toast.makeText(this@Pardus, R.string.msgbox_DEVICEDISCONNECTED, Toast.LENGTH_SHORT)
                toast.show()

                mFoundDevice = false

                setStufe("0")
                // The vibration signals the lost connection alongside the toast.
                buttonVibration()
                boundsButton("0")
                ringAnimation("0")

                searchDevice()


            }
        })

    }

    /**
     * Sends the command text as bytes (Kotlin's default UTF-8) to the write characteristic.
     * Success and failure are only logged; no retry happens and callers do not wait for the
     * result.
     */
    internal fun writeDevice(mbleDevice: BleDevice, command: String) {

        BleManager.getInstance().write(mbleDevice,

            uuid_service, uuid_characteristic_write, command.toByteArray()


            , object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {

                    println("onWriteSuccess")

                }

                override fun onWriteFailure(exception: BleException) {

                    println("onWriteFailure")

                }
            })
    }

    /**
     * Turns a reported byte value into a position and applies it to the screen and mCurrentStufe.
     * Outside demo mode, reports are filtered against the pending request in mNewStufe. Example:
     * after a press toward 3, a report "49" is dropped, and a later "51" clears mNewStufe and
     * shows position 3.
     */
    fun setDeviceStufe(newStufe: String) {

        var newstufe = ""

        // Checked first, so "80" reaches neither the filter nor mNewStufe.
        if (newStufe == "80") {
            // 'P' (80) is ignored

            return

        }

        // Only "48" to "51" map to positions "0" to "3"; any other value leaves newstufe as "",
        // which the when below ignores.
        if (newStufe == "48")
            newstufe = "0"
        if (newStufe == "49")
            newstufe = "1"
        if (newStufe == "50")
            newstufe = "2"
        if (newStufe == "51")
            newstufe = "3"

        // load shared preferences
        var standartPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // In demo mode every mapped report is applied directly, with no filtering against a
        // pending request.
        if (standartPreferences.getString("demomodus", "no") != "yes") {

           if (newstufe != mNewStufe) {

               // Reached only outside demo mode, when a report differs from the last requested
               // position. An empty mNewStufe means no request is pending, so every report
               // passes. While a request is pending, intermediate positions and unrecognised
               // bytes are dropped here.
               if (mNewStufe != "")
               // Es wurde oder wird manuell geschaltet deshalb wird die ausgabe unterbunden
               return;

            }
            // Also reached when no request is pending and a report arrives, including an
            // unrecognised one; clearing "" again is harmless.
            mNewStufe = "" // a pending request has been reached

        }

        // Each branch draws the position, spins the ring, bounces the matching button and then
        // records the position as the current one.
        when(newstufe){
            "0" -> {

                setStufe("0")
                ringAnimation("0")
                boundsButton("0")

                mCurrentStufe = "0"
            }
            "1" -> {
                setStufe("1")
                ringAnimation("1")
                boundsButton("1")

                mCurrentStufe = "1"
            }
            "2" -> {
                setStufe("2")
                ringAnimation("2")
                boundsButton("2")

                mCurrentStufe = "2"
            }
            "3" -> {

                setStufe("3")
                ringAnimation("3")
                boundsButton("3")

                mCurrentStufe = "3"

            }else ->{

        }
        }

    }

    /**
     * Returns the first connected device whose name equals the stored standartdevicepardusname, or
     * null if none is connected or none matches. Devices with a null or empty name are skipped.
     */
    private fun getConnectDevice(): BleDevice? {

        // load shared preferences
        var standartPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

        val mstandartdevicepardusname = standartPreferences.getString("standartdevicepardusname", "no")

        println(BleManager.getInstance().getAllConnectedDevice().size.toString())

        // With an empty list the else branch returns null directly; the final return covers a
        // non-empty list with no match.
        if (BleManager.getInstance().getAllConnectedDevice().size != 0) {

            var counter = 0;

            // getAllConnectedDevice is called again on each pass, so the bound follows the current
            // list size.
            while(BleManager.getInstance().getAllConnectedDevice().size > counter){

                val tempdevice = BleManager.getInstance().getAllConnectedDevice().get(counter)
               println(tempdevice.getName())

                if (tempdevice.getName() != null && tempdevice.getName().length > 0) {

                    if (mstandartdevicepardusname == tempdevice.getName()) {

                        return tempdevice;

                    }
                }

                counter++

            }

        }
        else {
            return null
        }


        return null;
    }

    /**
     * Entry point for button presses outside demo mode. If no device has been matched, it shows a
     * toast and restarts the search. Otherwise it finds the connected device, sets mNewStufe to
     * the target, and writes the command sequence for the pair of current and target positions.
     * The screen changes only later, when setDeviceStufe receives the matching report.
     */
    fun setNewDeviceStufe(newStufe: String) {

        // A false flag means no name matched since the last reset; any running scan is cancelled
        // and connections are dropped before a fresh search.
        if(!mFoundDevice) {

            //Mitteilungsbox
            val toast = Toast.makeText(this@Pardus, R.string.msgbox_DEVICENOTFOUND, Toast.LENGTH_SHORT)
            toast.show()

            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
               BleManager.getInstance().cancelScan()

            }

            BleManager.getInstance().disconnectAllDevice();

            searchDevice()


            return

        }else{

            // A name match whose connection is not yet up gives null here, and the press is
            // ignored without any message.
            var mdevice =  getConnectDevice()

            if (mdevice == null)
            {
                return


            }else{


                // Stored before any write so that position reports arriving during a stepping
                // sequence are held back by setDeviceStufe until the device reaches this target.
                // setDeviceStufe clears it then.
                mNewStufe = newStufe

                // With no position reported yet there is nothing to step from. Only P9 is sent,
                // the same command issued once notifications start, and the requested change is
                // not stepped, so no report is held back.
                if (mCurrentStufe == "") {
                    mNewStufe = ""

                    writeDevice(mdevice,"P9")

                    return;

                }

                // The target must be "0" to "3"; any other value writes nothing but still leaves
                // mNewStufe set.
                if (newStufe == "0") {

                    buttonVibration();

                    // Each arm writes a fixed list of commands, pausing the calling thread 500 ms
                    // between writes. Example: from "1" to "0" it writes P1, P2, P3, about one
                    // second of sleeps in total. When the target equals the current position,
                    // nothing is written and mNewStufe stays set.
                    when (mCurrentStufe) {
                        "0" -> {}
                        "1" -> {

                            if (mCurrentStufe.equals("1")) {

                                    writeDevice(mdevice,"P1")
                                    sleep(500)
                                    writeDevice(mdevice,"P2")
                                    sleep(500)
                                writeDevice(mdevice,"P3")

                            }

                        }
                        "2" -> {

                            if (mCurrentStufe.equals("2")) {

                                writeDevice(mdevice,"P2")
                                sleep(500)
                                writeDevice(mdevice,"P3")

                            }

                        }
                        "3" -> {

                            if (mCurrentStufe.equals("3")) {

                                writeDevice(mdevice,"P3")

                            }

                        } }

                }else   if (newStufe == "1") {

                    buttonVibration();


                    // Toward "1": from 0 P0, from 2 P2, P3 and P0, from 3 P3 and P0.
                    when (mCurrentStufe) {
                        "0" -> {

                            if (mCurrentStufe.equals("0")) {

                                writeDevice(mdevice,"P0")

                            }

                        }
                        "1" -> {}
                        "2" -> {

                            if (mCurrentStufe.equals("2")) {

                                writeDevice(mdevice,"P2")
                                sleep(500)
                                writeDevice(mdevice,"P3")
                                sleep(500)
                                writeDevice(mdevice,"P0")

                            }

                        }
                        "3" -> {

                            if (mCurrentStufe.equals("3")) {

                                writeDevice(mdevice,"P3")
                                sleep(500)
                                writeDevice(mdevice,"P0")

                            }

                        } }

                }else   if (newStufe == "2") {

                    buttonVibration();

                    // Toward "2": from 0 P0 and P1, from 1 P1, from 3 P3, P0 and P1.
                    when (mCurrentStufe) {
                        "0" -> {

                            if (mCurrentStufe.equals("0")) {

                                writeDevice(mdevice,"P0")
                                sleep(500)
                                writeDevice(mdevice,"P1")

                            }

                        }
                        "1" -> {

                            if (mCurrentStufe.equals("1")) {

                                writeDevice(mdevice,"P1")

                            }

                        }
                        "2" -> {}
                        "3" -> {

                            if (mCurrentStufe.equals("3")) {

                               writeDevice(mdevice,"P3")
                                sleep(500)
                               writeDevice(mdevice,"P0")
                                sleep(500)
                               writeDevice(mdevice,"P1")

                            }

                        } }

                }else   if (newStufe == "3") {

                    buttonVibration();

                    // Toward "3": from 0 P0, P1 and P2, from 1 P1 and P2, from 2 P2.
                    when (mCurrentStufe) {
                        "0" -> {

                            if (mCurrentStufe.equals("0")) {

                                writeDevice(mdevice,"P0")
                                sleep(500)
                                writeDevice(mdevice,"P1")
                                sleep(500)
                                writeDevice(mdevice,"P2")

                            }

                        }
                        "1" -> {

                            if (mCurrentStufe.equals("1")) {

                                writeDevice(mdevice,"P1")
                                sleep(500)
                                writeDevice(mdevice,"P2")

                            }

                        }
                        "2" -> {

                            if (mCurrentStufe.equals("2")) {

                                writeDevice(mdevice,"P2")

                            }

                        }
                        "3" -> {}
                        else -> {
                        } }

                }else {

                }


            }





        }



    }

    /**
     * Buzzes 150 ms; API 26 and later use a one-shot VibrationEffect at default strength, and
     * older releases use the duration-only call.
     */
    internal fun buttonVibration() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            //noinspection deprecation
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(150)
        }
    }

    /**
     * Bounces the button for a position: 1 the left button, 2 the top button, 3 the right button,
     * 4 the bottom button; "0" and any other value start no animation.
     */
    internal fun boundsButton(newPosition: String) {

        val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce)

        // Replaces the interpolator defined in R.anim.bounce with a BounceInterpolator built from
        // these two values.
        val interpolator = BounceInterpolator(0.2, 20.0)
        myAnim.interpolator = interpolator

        when(newPosition){
            "0" -> {}
            "1" -> {

                if (newPosition.equals("1")) {

                    findViewById<ImageButton>(R.id.btnNavLeft).startAnimation(myAnim);

                }

            }
            "2" -> {

                if (newPosition.equals("2")) {
                    findViewById<ImageButton>(R.id.btnNavTop).startAnimation(myAnim);
                }

            }
            "3" -> {

                if (newPosition.equals("3")) {
                    findViewById<ImageButton>(R.id.btnNavRight).startAnimation(myAnim);
                }

            }
            "4" -> {

                if (newPosition.equals("4")) {

                    findViewById<ImageButton>(R.id.btnNavDown).startAnimation(myAnim);

                }

            } else ->{

        }}

    }

    /**
     * Sets the ring colour for positions 0 to 3 (blank, green, orange, red), then always spins the
     * ring once. Any other value keeps the previous colour but still spins.
     */
    internal fun ringAnimation(newPosition: String) {

        when (newPosition) {
            "0" -> { findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_blank) }
            "1" -> {
                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_green)

            } "2" ->{

                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_orange)


            } "3" -> {

                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_red)


            } else ->{

        }
        }

        // One full turn around the view's own centre over 2000 ms, easing in and out.
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 2000
        rotate.startOffset = 0
        rotate.setInterpolator(
            this,
            android.R.interpolator.accelerate_decelerate
        )
        // fillAfter together with isFillEnabled keeps the end state of the turn after the
        // animation finishes.
        rotate.fillAfter = true
        rotate.isFillEnabled = true

        findViewById<ImageButton>(R.id.ivStatusRing).startAnimation(rotate)


    }

    /**
     * Redraws the chart and all five buttons for a position, with only the button for that
     * position active and power on for 1 to 3. The value is then saved as lastpardusstufe, which
     * the power button reads. Any other value leaves the views unchanged but is still saved.
     */
    internal fun setStufe(newStufe: String) {

        when (newStufe) {
            "0" -> {
                // Grafik setzen

                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.pardus_chart_off)

                // Buttons setzen

                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_cruise_blank)
                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_off)



            }
            "1" -> {
                // Grafik setzen

                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.pardus_chart_cruise)

                // Buttons setzen

                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_cruise_active)
                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)


            }
            "2" -> {
                // Grafik setzen

                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.pardus_chart_dynamic)

                // Buttons setzen


                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_active)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_cruise_blank)
                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)


            }
            "3" -> {
                // Grafik setzen

                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.pardus_chart_race)

                // Buttons setzen

                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_active)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_cruise_blank)
                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)


            }

            else ->{

        }
        }

        // commit writes synchronously, so the value is stored before onClick can read it on the
        // next press.
        val editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
        editor.putString("lastpardusstufe", newStufe).commit()

    }

    /**
     * Routes every click on the views registered in onCreate. Demo mode updates the screen
     * directly; otherwise setNewDeviceStufe sends commands and the screen follows the device's
     * reports.
     */
    override fun onClick(v: View) {

        // Demomodus
        val standardPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val demomodus = standardPreferences.getString("demomodus", "no")

        when (v.id) {
            // Example: the first four clicks raise logincounter from 0 to 4; the fifth sees 4 > 3,
            // closes the drawer, opens Login and resets the counter.
            R.id.btnMenuIcon -> {

                if (logincounter > 3) {

                    logincounter = 0

                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

                    val intent = Intent(this, Login::class.java)
                    intent.putExtra("id", "login")
                    startActivity(intent)

                    return
                }

                logincounter++
            }
            // The left button asks for position 1, the top button for 2 and the right button for
            // 3; btnNavDown only bounces.
            R.id.btnNavLeft -> {


                // In demo mode, mCurrentStufe and mNewStufe are left untouched; only the screen
                // and lastpardusstufe change.
                if (demomodus == "yes") {

                    setStufe("1")

                    buttonVibration()
                    ringAnimation("1")
                    boundsButton("1")

                } else {

                    setNewDeviceStufe("1")

                }

            }
            R.id.btnNavTop -> {

                if (demomodus == "yes") {

                    setStufe("2")

                    buttonVibration()

                    ringAnimation("2")
                    boundsButton("2")

                } else {

                    setNewDeviceStufe("2")

                }

            }
            R.id.btnNavDown -> {

                boundsButton("4")

            }
            R.id.btnNavRight -> {

                if (demomodus == "yes") {

                    setStufe("3")

                    buttonVibration()

                    ringAnimation("3")
                    boundsButton("3")

                } else {

                    setNewDeviceStufe("3")

                }

            }
            // Acts as a toggle based on the last drawn position. If lastpardusstufe is anything
            // but "0", it targets 0; otherwise it targets 2. Outside demo mode lastpardusstufe
            // changes only when a report is applied, so a press made before the device answers
            // still reads the old value.
            R.id.btnPower -> {

                // The default "0" makes a missing value behave as off, so the press targets 2.
                if (standardPreferences.getString("lastpardusstufe", "0") != "0") {

                    if (demomodus == "yes") {

                        setStufe("0")
                        ringAnimation("0")
                        buttonVibration()
                    } else {

                        setNewDeviceStufe("0")

                    }
                } else {

                    if (demomodus == "yes") {

                        setStufe("2")

                        ringAnimation("2")
                        buttonVibration()
                    } else {

                        setNewDeviceStufe("2")

                    }
                }
            }

            // Tapping the background reapplies the full-screen flags after the system bars have
            // been revealed.
            R.id.Background -> {

                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)


            }
            // Opens the drawer from the start edge; onBackPressed closes it again.
            R.id.btnMenu -> {

                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)

            }  else -> {

        }

        }
    }

    /**
     * Maps a drawer item to a screen and starts it, then closes the drawer. Items with no matching
     * branch start nothing, and true is always returned.
     */
    override fun onNavigationItemSelected(item: MenuItem) : Boolean {

        // Handle navigation view item clicks here.

        val standardPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        var intent: Intent? = null

        when (item.itemId) {
            R.id.Home -> {

                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("id", "main")

            }
            R.id.Blog -> {
                intent = Intent(this, Blog::class.java)
                intent.putExtra("id", "blog")


            }
            R.id.Shop -> {

                intent = Intent(this, Shop::class.java)
                intent.putExtra("id", "shop")


            }
            // Opens this screen when standartdevicepardus is "yes" or demo mode is on; otherwise
            // it opens AddDevice with id "pardus".
            R.id.Pardus -> {

                // Demomodus
                var f = standardPreferences.getString("demomodus", "no") == "yes"

                if (standardPreferences.getString("standartdevicepardus", "no") == "yes") {


                    intent = Intent(this, Pardus::class.java)
                    intent.putExtra("id", "pardus")

                } else {
                    if (f == true) {

                        intent = Intent(this, Pardus::class.java)
                        intent.putExtra("id", "pardus")

                    } else {

                        intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "pardus")

                    }

                }


            }
            // Same rule as above, using standartdevicetigris and the Tigris screen.
            R.id.Tigris -> {

                // Demomodus
                var f = standardPreferences.getString("demomodus", "no") == "yes"

                if (standardPreferences.getString("standartdevicetigris", "no") == "yes") {


                    intent = Intent(this, Tigris::class.java)
                    intent.putExtra("id", "tigris")

                } else {
                    if (f == true) {

                        intent = Intent(this, Tigris::class.java)
                        intent.putExtra("id", "tigris")

                    } else {

                        intent = Intent(this, AddDevice::class.java)
                        intent.putExtra("id", "tigris")

                    }

                }


            }
            R.id.Leo -> {

                intent = Intent(this, Leo::class.java)
                intent.putExtra("id", "leo")


            }
            R.id.Setting -> {

                intent = Intent(this, Setting::class.java)
                intent.putExtra("id", "setting")


            }
            R.id.Contact -> {

                intent = Intent(this, Contact::class.java)
                intent.putExtra("id", "contact")


            }
            R.id.demomodus -> {

                intent = Intent(this, DemoModus::class.java)
                intent.putExtra("id", "demomodus")

            }

        }

        // intent stays null for item ids not listed above.
        if (intent != null) {
            startActivity(intent)
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START);

        return true

    }

    /**
     * Back first closes an open drawer. Otherwise it performs the default back action and, outside
     * demo mode, stops scanning and drops every connection.
     */
    override fun onBackPressed() {

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {

            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        } else {
            // Runs before the BLE teardown, so the teardown happens while the activity is already
            // finishing.
            super.onBackPressed()

            val standardPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

            // Demomodus
            if (standardPreferences.getString("demomodus", "no") == "no") {

                // Only a running scan is cancelled; disconnectAllDevice is called regardless.
                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan()
                }

                BleManager.getInstance().disconnectAllDevice();

            }

        }
    }


    /**
     * Logs only; scanning and the connection continue while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()

        println("onStop")

    }

    /**
     * Marks the activity destroyed and, outside demo mode, stops scanning and disconnects every
     * device.
     */
    override fun onDestroy() {
        super.onDestroy()

        println("onDestroy")

        // Set before the disconnect below, so the callbacks it triggers see true and return
        // without rescanning or updating views.
        mDestroy = true

        // load shared preferences
        val standartPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

        // Demomodus
        if (standartPreferences.getString("demomodus", "no") == "no") {

            // Cancelling a running scan here, with mDestroy already true, also keeps
            // onScanFinished from starting another search.
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan()
            }

            BleManager.getInstance().disconnectAllDevice();

        }
    }

}
