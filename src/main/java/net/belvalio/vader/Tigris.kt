/*
 * Shows and changes the stage (0 to 3) of a BLE device whose name is stored in the "setting"
 * preferences, or only simulates it in demo mode. In device mode onCreate starts searchDevice,
 * whose scan callback hands a device with the matching name to connectDevice. That connection
 * reads three one-byte values into DIM1, DIM2 and DIM3, and checkTigrisStufe maps them to a stage.
 * Stage taps go through setNewDeviceStufe, which writes the PIN and three values and then reads
 * them back through readDeviceStufe, so the display changes only after the read-back matches a
 * stage. The flags mFoundDevice and mDestroy are shared by these callbacks to decide when to scan
 * again, and the stored "lasttigrisstufe" preference lets each pointer animation start where the
 * previous one stopped.
 */
package net.belvalio.vader

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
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
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException

import java.io.ByteArrayOutputStream
import java.util.Arrays

/**
 * Acts as its own click listener for the buttons and as the drawer's item listener, so all user
 * input arrives through onClick and onNavigationItemSelected.
 */
class Tigris : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener
{
    // Allgemeine Variablen
    var logincounter = 0
    // Set by onDestroy and cleared by onCreate and onStart; the scan-finished, connect-fail and
    // disconnect callbacks check it so they stop restarting the search once the screen is gone.
    var mDestroy: Boolean = false
    // True from the moment a scanned name matches until a connection fails or drops.
    // setNewDeviceStufe refuses to write while it is false, and onScanFinished rescans only while
    // it is false.
    var mFoundDevice: Boolean = false

    // Service and characteristic UUIDs used for every read and write; the three dim
    // characteristics are read and written as one byte each, and the pin characteristic is written
    // as two bytes, as built in writeDevice.
    var uuid_service = "879EAC7B-935D-49D6-A3CC-FB6192871BEE"
    var uuid_characteristic_dim1: String = "9953240D-41CF-4F4E-8C82-EE75E6D43B6B"
    var uuid_characteristic_dim2: String = "389DA3B6-D5FF-448A-AD2A-4291A19CE5D3"
    var uuid_characteristic_dim3: String = "4D953100-7FC7-4FEC-A440-742276D1E820"
    var uuid_characteristic_pin: String = "5AD32D59-524E-4555-89B8-BDA0F76D05EA"

    // Last values read from the three dim characteristics, kept as the decimal text of a signed
    // byte so they can be compared with the stage codes stored as strings. An empty value means
    // that characteristic has not been read in the current read sequence, and checkTigrisStufe
    // does nothing until all three are filled.
    var DIM1 = ""
    var DIM2 = ""
    var DIM3 = ""

    val PERMISSION_REQUEST_FINE_LOCATION = 456

    // This asks for fine location, which Android requires for BLE scanning. The request code is
    // the value 456 stored in PERMISSION_REQUEST_FINE_LOCATION.
    private fun makeRequest()
    {
        ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_REQUEST_FINE_LOCATION)
    }

    // Returns the first device in the manager's connected list whose non-empty name equals the
    // stored device name, or null when the list is empty or nothing matches. setNewDeviceStufe
    // uses it to pick the target of its writes, so a connected device with another name is not
    // written to.
    private fun getConnectDevice(): BleDevice?
    {
        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val DEVICENAME = prefs.getString("standartdevicetigrisname", "no")

        println(BleManager.getInstance().allConnectedDevice.size.toString())

        // Early exit for an empty list; the loop below would also return null in that case.
        if (BleManager.getInstance().allConnectedDevice.size == 0)
        {
            return null
        }

        var counter = 0

        while (true)
        {
            if (counter >= BleManager.getInstance().allConnectedDevice.size)
            {
                return null
            }

            var mbleDevice: BleDevice = BleManager.getInstance().allConnectedDevice[counter]
            println(mbleDevice.name)

            // Devices with a null or empty name are skipped before the comparison.
            if (mbleDevice.name != null)
            {
                if (mbleDevice.name.length > 0)
                {
                    if (DEVICENAME == mbleDevice.name)
                    {
                        return mbleDevice
                    }
                }
            }

            counter++
        }
    }

    // Runs each time the screen becomes visible, not only on creation: it clears mDestroy and
    // reapplies the same immersive full-screen flags as onCreate.
    override fun onStart()
    {
        super.onStart()
        println("onStart")

        mDestroy = false
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tigris_connect)

        mDestroy = false
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)
        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)
        findViewById<ImageView>(R.id.Background).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavLeft).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavRight).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavTop).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNavDown).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPower).setOnClickListener(this)

        // Shows the off state before any device is known: stage 0 images and a 100 ms pointer move
        // from the last stored stage to the off angle, which also stores "0" as the last stage.
        setStufe("0")
        zeigerAnimationFAST("0")

        // Marks this screen's entry as checked in the drawer.
        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Tigris)

        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // Only the exact value "yes" turns demo mode on; any other stored value, including the
        // default, takes the device path.
        val DEMOMODUS = prefs.getString("demomodus", "no")

        if (DEMOMODUS == "yes")
        {
            // DEMOMODUS AKTIVIERT!
            findViewById<TextView>(R.id.lblDemoModus).setText(R.string.lbl_demomodus)
            findViewById<TextView>(R.id.lblDemoModus).visibility = View.VISIBLE
        }
        else
        {
            // DEMOMODUS DEAKTIVIERT!
            findViewById<TextView>(R.id.lblDemoModus).visibility = View.INVISIBLE

            // LOCATION CHECK!
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // The request does not block, so searchDevice below starts without waiting for the
                // user's answer.
                makeRequest()
            }

            // BLUETOOTH LE INIT!
            BleManager.getInstance().init(this.getApplication());
            // Each BLE operation times out after 5000 ms, and library logging is switched on.
            BleManager.getInstance().setOperateTimeout(5000)
            BleManager.getInstance().enableLog(true)

            // These checks only inform the user; the search below still starts in every case.
            if (!BleManager.getInstance().isSupportBle)
            {
                // BLE IS NOT SUPPORTED
                Toast.makeText(this, R.string.msgbox_BLEisUnsupportet, Toast.LENGTH_SHORT).show()
            }

            if (!BleManager.getInstance().isBlueEnable)
            {
                // BLUETOOTH IS NOT ON
                BleManager.getInstance().enableBluetooth()
                Toast.makeText(this, R.string.msgbox_BLEisOFF, Toast.LENGTH_SHORT).show()
            }

            // Starts the scan-and-connect chain that fills DIM1 to DIM3 once the device is found.
            searchDevice()
        }
    }

    // Scans for BLE devices and connects to the first one whose name equals the stored device
    // name. The name is read once per call, so a changed preference takes effect at the next scan.
    // Each scan that ends without a match calls this method again from onScanFinished, which forms
    // the retry loop.
    internal fun searchDevice()
    {
        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val DEVICENAME = prefs.getString("standartdevicetigrisname", "no")

        BleManager.getInstance().scan(object : BleScanCallback()
        {
            override fun onScanStarted(success: Boolean)
            {
                println("onScanStarted")
            }

            override fun onScanning(bleDevice: BleDevice)
            {
                println("onScanning")

                if (bleDevice.name != null)
                {
                    if (bleDevice.name.length > 0)
                    {
                        println("TEST3: " + bleDevice.name)

                        // On a match mFoundDevice is set before cancelScan, so an onScanFinished
                        // that runs after the cancel does not start another scan; the connection
                        // then continues in connectDevice.
                        if (bleDevice.name == DEVICENAME)
                        {
                            println("TIGRIS gefunden")
                            mFoundDevice = true
                            BleManager.getInstance().cancelScan()
                            connectDevice(bleDevice)
                        }
                    }
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>)
            {
                println("onScanFinished")

                // If no scan finds the device, a new search starts each time. This repeats until a
                // device name matches the stored one or the screen is destroyed.
                if (!mFoundDevice && !mDestroy)
                {
                    println("Gerät nicht gefunden!")
                    Toast.makeText(this@Tigris, R.string.msgbox_DEVICENOTFOUND, Toast.LENGTH_SHORT).show()
                    // Disconnecting all devices before rescanning leaves no connection from an
                    // earlier attempt in the manager's list.
                    BleManager.getInstance().disconnectAllDevice()
                    searchDevice()
                }
            }
        })
    }

    // Maps the three read values to a stage and updates the display; it is called only from the
    // dim3 read callbacks. The stored codes for stages 1, 2 and 3 are compared in that order and
    // the first full match wins, then the fixed off code 0, 0, 15 is tried. For example, DIM1 "0",
    // DIM2 "0" and DIM3 "15", with other codes saved for every stage, gives stage 0. Anything else
    // leaves the display as it was and only logs the values.
    fun checkTigrisStufe()
    {
        // Any unread value stops the check, so a partial read sequence never changes the stage.
        if (DIM1 == "")
        {
            return
        }

        if (DIM2 == "")
        {
            return
        }

        if (DIM3 == "")
        {
            return
        }

        val prefs = this.getSharedPreferences("setting", Context.MODE_PRIVATE)

        // These are the same keys setNewDeviceStufe writes to the device, so a stage is recognised
        // only when the read-back text equals the stored text; each code defaults to 0, 0, 15 when
        // not saved.
        val S1_DIM1 = prefs.getString("standartdevicetigrisstartcode_s1_dim1", "0")
        val S1_DIM2 = prefs.getString("standartdevicetigrisstartcode_s1_dim2", "0")
        val S1_DIM3 = prefs.getString("standartdevicetigrisstartcode_s1_dim3", "15")

        val S2_DIM1 = prefs.getString("standartdevicetigrisstartcode_s2_dim1", "0")
        val S2_DIM2 = prefs.getString("standartdevicetigrisstartcode_s2_dim2", "0")
        val S2_DIM3 = prefs.getString("standartdevicetigrisstartcode_s2_dim3", "15")

        val S3_DIM1 = prefs.getString("standartdevicetigrisstartcode_s3_dim1", "0")
        val S3_DIM2 = prefs.getString("standartdevicetigrisstartcode_s3_dim2", "0")
        val S3_DIM3 = prefs.getString("standartdevicetigrisstartcode_s3_dim3", "15")

        if (DIM1 == S1_DIM1 && DIM2 == S1_DIM2 && DIM3 == S1_DIM3)
        {
            //STUFE 1
            setStufe("1")
            // Each recognised stage runs the same five display calls: images, vibration, button
            // bounce, ring colour and spin, and the pointer move, which also stores the stage as
            // the last one.
            buttonVibration()
            boundsButton("1")
            ringAnimation("1")
            zeigerAnimation("1")
            return
        }

        if (DIM1 == S2_DIM1 && DIM2 == S2_DIM2 && DIM3 == S2_DIM3)
        {
            //STUFE 2
            setStufe("2")
            buttonVibration()
            boundsButton("2")
            ringAnimation("2")
            zeigerAnimation("2")
            return
        }

        if (DIM1 == S3_DIM1 && DIM2 == S3_DIM2 && DIM3 == S3_DIM3)
        {
            //STUFE 3
            setStufe("3")
            buttonVibration()
            boundsButton("3")
            ringAnimation("3")
            zeigerAnimation("3")
            return
        }

        // The off code is fixed here and equals the values setNewDeviceStufe writes for stage 0.
        if (DIM1 == "0" && DIM2 == "0" && DIM3 == "15")
        {
            //STUFE 0
            setStufe("0")
            buttonVibration()
            boundsButton("0")
            ringAnimation("0")
            zeigerAnimation("0")
            return
        }

        println(DIM1)
        println(DIM2)
        println(DIM3)

        println("Konfiguration unbekannt!")
    }

    // Connects to a scanned device, and the GATT callbacks drive what follows. A failed or dropped
    // connection resets the display to stage 0 and restarts searchDevice, while a successful one
    // reads the three dim values. Both failure paths return early once mDestroy is set, so closing
    // the screen ends the reconnect loop.
    fun connectDevice(mbleDevice: BleDevice)
    {
        BleManager.getInstance().connect(mbleDevice, object : BleGattCallback()
        {
            override fun onStartConnect()
            {
                println("onStartConnect")
            }

            override fun onConnectFail(exception: BleException)
            {
                println("onConnectFail")

                if (mDestroy)
                {
                    return
                }

                // Clearing mFoundDevice lets the new search keep retrying in onScanFinished and
                // makes setNewDeviceStufe refuse writes until a device is found again.
                BleManager.getInstance().disconnectAllDevice()
                mFoundDevice = false

                setStufe("0")
                boundsButton("0")
                ringAnimation("0")
                zeigerAnimation("0")

                searchDevice()
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int)
            {
                println("onConnectSuccess")
                mFoundDevice = true
                Toast.makeText(this@Tigris, R.string.msgbox_DEVICECONNECTED, Toast.LENGTH_SHORT).show()

                // The three reads are queued 200 ms apart and their results arrive through
                // callbacks. The code relies on them completing in dim1, dim2, dim3 order, because
                // only the dim3 callback runs checkTigrisStufe.
                BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim1,
                        object : BleReadCallback()
                        {
                            override fun onReadSuccess(data: ByteArray)
                            {
                                println("onReadSuccess")
                                println(data.size)

                                // A reply that is not exactly one byte clears all three values, so
                                // the current sequence cannot produce a stage.
                                if (data.size != 1)
                                {
                                    DIM1 = ""
                                    DIM2 = ""
                                    DIM3 = ""

                                    return
                                }

                                println("DATA: " + data[0].toString())

                                // Reading dim1 starts a new sequence: DIM2 and DIM3 are cleared so
                                // values from an earlier sequence cannot combine with this one.
                                // The byte prints as signed decimal, so 15 gives "15" but a byte
                                // of 200 would give "-56".
                                DIM1 = data[0].toString()
                                DIM2 = ""
                                DIM3 = ""
                            }

                            // A failed read only logs; the values stay as they were, and no check
                            // is run from here.
                            override fun onReadFailure(exception: BleException)
                            {
                                println("onReadFailure")
                            }
                        })

                // Blocks the calling thread between requests, spacing the three reads 200 ms
                // apart.
                Thread.sleep(200)

                BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim2,
                        object : BleReadCallback()
                        {
                            override fun onReadSuccess(data: ByteArray)
                            {
                                println("onReadSuccess")
                                println(data.size)

                                if (data.size != 1)
                                {
                                    DIM1 = ""
                                    DIM2 = ""
                                    DIM3 = ""

                                    return
                                }

                                println("DATA: " + data[0].toString())

                                DIM2 = data[0].toString()
                            }

                            override fun onReadFailure(exception: BleException)
                            {
                                println("onReadFailure")
                            }
                        })

                Thread.sleep(200)

                BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim3,
                        object : BleReadCallback()
                        {
                            override fun onReadSuccess(data: ByteArray)
                            {
                                println("onReadSuccess")
                                println(data.size)

                                if (data.size != 1)
                                {
                                    DIM1 = ""
                                    DIM2 = ""
                                    DIM3 = ""

                                    return
                                }

                                println("DATA: " + data[0].toString())

                                DIM3 = data[0].toString()

                                // Only the last read triggers evaluation, once all three values
                                // should be present.
                                checkTigrisStufe()
                            }

                            override fun onReadFailure(exception: BleException)
                            {
                                println("onReadFailure")
                            }
                        })

                Thread.sleep(200)
            }

            // A drop while the screen is open shows a toast, resets to stage 0 with vibration and
            // restarts the search. A drop caused by onDestroy's disconnect is ignored, because
            // mDestroy is already true by then.
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int)
            {
                println("onDisConnected")

                if (mDestroy)
                {
                    return
                }

                Toast.makeText(this@Tigris, R.string.msgbox_DEVICEDISCONNECTED, Toast.LENGTH_SHORT).show()

                mFoundDevice = false

                setStufe("0")
                buttonVibration()
                boundsButton("0")
                ringAnimation("0")
                zeigerAnimation("0")

                searchDevice()
            }
        })
    }

    // Reads the three dim values back after a write. It uses the same callbacks and clearing rules
    // as the reads in connectDevice, but the reads are 150 ms apart and there is a 150 ms pause
    // first. The display changes only when checkTigrisStufe, run from the dim3 callback, finds a
    // matching stage, so a write the device did not apply leaves the screen unchanged.
    @Throws(InterruptedException::class)
    fun readDeviceStufe(bleDevice: BleDevice)
    {
        // Adds 150 ms after the writes and sleeps from setNewDeviceStufe before the first read is
        // queued.
        Thread.sleep(150)

        BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim1,
                object : BleReadCallback()
                {
                    override fun onReadSuccess(data: ByteArray)
                    {
                        println("onReadSuccess")
                        println(data.size)

                        if (data.size != 1)
                        {
                            DIM1 = ""
                            DIM2 = ""
                            DIM3 = ""

                            return
                        }

                        println("DATA: " + data[0].toString())

                        DIM1 = data[0].toString()
                        DIM2 = ""
                        DIM3 = ""
                    }

                    override fun onReadFailure(exception: BleException)
                    {
                        println("onReadFailure")
                    }
                })

        Thread.sleep(150)

        BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim2,
                object : BleReadCallback()
                {
                    override fun onReadSuccess(data: ByteArray)
                    {
                        println("onReadSuccess")
                        println(data.size)

                        if (data.size != 1)
                        {
                            DIM1 = ""
                            DIM2 = ""
                            DIM3 = ""

                            return
                        }

                        println("DATA: " + data[0].toString())

                        DIM2 = data[0].toString()
                    }

                    override fun onReadFailure(exception: BleException)
                    {
                        println("onReadFailure")
                    }
                })

        Thread.sleep(150)

        BleManager.getInstance().read(bleDevice, uuid_service, uuid_characteristic_dim3,
                object : BleReadCallback()
                {
                    override fun onReadSuccess(data: ByteArray)
                    {
                        println("onReadSuccess")
                        println(data.size)

                        if (data.size != 1)
                        {
                            DIM1 = ""
                            DIM2 = ""
                            DIM3 = ""

                            return
                        }

                        println("DATA: " + data[0].toString())

                        DIM3 = data[0].toString()

                        checkTigrisStufe()
                    }

                    override fun onReadFailure(exception: BleException)
                    {
                        println("onReadFailure")
                    }
                })

        Thread.sleep(150)
    }

    // Sends a stage to the connected device: first the PIN, then the three dim values for that
    // stage, 200 ms apart, and finally a read-back through readDeviceStufe. Stage 0 uses the fixed
    // code 0, 0, 15, and stages 1 to 3 use the codes stored in preferences; any other value does
    // nothing after the lookups. The shown stage is not set here but only after the read-back
    // matches.
    fun setNewDeviceStufe(newStufe: String)
    {
        // With no device found no write is tried: any running scan is cancelled, connections are
        // dropped and a fresh search starts, so a tap also acts as a manual retry.
        if (!mFoundDevice)
        {
            Toast.makeText(this, R.string.msgbox_DEVICENOTFOUND, Toast.LENGTH_SHORT).show()

            if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING)
            {
                BleManager.getInstance().cancelScan()
            }

            BleManager.getInstance().disconnectAllDevice()
            searchDevice()
            return
        }

        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // The PIN must start with at least four hex digits for writeDevice to build its two bytes.
        val NEWDEVICEPIN = prefs.getString("standartdevicetigrispin", "no")

        val S1_DIM1 = prefs.getString("standartdevicetigrisstartcode_s1_dim1", "0")
        val S1_DIM2 = prefs.getString("standartdevicetigrisstartcode_s1_dim2", "0")
        val S1_DIM3 = prefs.getString("standartdevicetigrisstartcode_s1_dim3", "15")

        val S2_DIM1 = prefs.getString("standartdevicetigrisstartcode_s2_dim1", "0")
        val S2_DIM2 = prefs.getString("standartdevicetigrisstartcode_s2_dim2", "0")
        val S2_DIM3 = prefs.getString("standartdevicetigrisstartcode_s2_dim3", "15")

        val S3_DIM1 = prefs.getString("standartdevicetigrisstartcode_s3_dim1", "0")
        val S3_DIM2 = prefs.getString("standartdevicetigrisstartcode_s3_dim2", "0")
        val S3_DIM3 = prefs.getString("standartdevicetigrisstartcode_s3_dim3", "15")

        // If the found device is not in the connected list, the method returns without writing or
        // showing a message.
        var mbleDevice: BleDevice = getConnectDevice() ?: return

        if (newStufe == "0")
        {
            // In every branch the PIN is written before the values, and the sleeps keep 200 ms
            // between queued writes.
            writeDevice(mbleDevice, NEWDEVICEPIN!!, uuid_characteristic_pin)
            Thread.sleep(200)
            writeDevice(mbleDevice, "0", uuid_characteristic_dim1)
            Thread.sleep(200)
            writeDevice(mbleDevice, "0", uuid_characteristic_dim2)
            Thread.sleep(200)
            writeDevice(mbleDevice, "15", uuid_characteristic_dim3)
            Thread.sleep(200)

            // The read-back refreshes DIM1 to DIM3 and, on a match, the display and the stored
            // last stage.
            readDeviceStufe(mbleDevice)
            return
        }

        if (newStufe == "1")
        {
            writeDevice(mbleDevice, NEWDEVICEPIN!!, uuid_characteristic_pin)
            Thread.sleep(200)
            writeDevice(mbleDevice, S1_DIM1!!, uuid_characteristic_dim1)
            Thread.sleep(200)
            writeDevice(mbleDevice, S1_DIM2!!, uuid_characteristic_dim2)
            Thread.sleep(200)
            writeDevice(mbleDevice, S1_DIM3!!, uuid_characteristic_dim3)
            Thread.sleep(200)

            readDeviceStufe(mbleDevice)
            return
        }

        if (newStufe == "2")
        {
            writeDevice(mbleDevice, NEWDEVICEPIN!!, uuid_characteristic_pin)
            Thread.sleep(200)
            writeDevice(mbleDevice, S2_DIM1!!, uuid_characteristic_dim1)
            Thread.sleep(200)
            writeDevice(mbleDevice, S2_DIM2!!, uuid_characteristic_dim2)
            Thread.sleep(200)
            writeDevice(mbleDevice, S2_DIM3!!, uuid_characteristic_dim3)
            Thread.sleep(200)

            readDeviceStufe(mbleDevice)
            return
        }

        if (newStufe == "3")
        {
            writeDevice(mbleDevice, NEWDEVICEPIN!!, uuid_characteristic_pin)
            Thread.sleep(200)
            writeDevice(mbleDevice, S3_DIM1!!, uuid_characteristic_dim1)
            Thread.sleep(200)
            writeDevice(mbleDevice, S3_DIM2!!, uuid_characteristic_dim2)
            Thread.sleep(200)
            writeDevice(mbleDevice, S3_DIM3!!, uuid_characteristic_dim3)
            Thread.sleep(200)

            readDeviceStufe(mbleDevice)
            return
        }
    }

    // Encodes a text value as bytes and writes it to the given characteristic of the service. The
    // pin characteristic gets two bytes from the first four hex digits, so "1A2B" gives 26 and 43.
    // Any other characteristic gets one byte from a decimal number, so "15" gives 15. The write
    // result is only logged.
    fun writeDevice(mbleDevice: BleDevice, value: String, uuid_characteristic_write: String)
    {
        var data: ByteArray

        var byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()

        if (uuid_characteristic_write == uuid_characteristic_pin)
        {
            // The PIN is sent as two bytes parsed from four hex digits
            val hex1 = value.substring(0, 2)
            val hex2 = value.substring(2, 4)
            // Hex letters parse in either case; a value shorter than four characters or with a
            // non-hex digit throws before anything is sent.
            val dec1 = Integer.parseInt(hex1, 16)
            val dec2 = Integer.parseInt(hex2, 16)

            byteArrayOutputStream.write(dec1)
            byteArrayOutputStream.write(dec2)

            data = byteArrayOutputStream.toByteArray()
        }
        else
        {
            // Only the low eight bits of the parsed number are written, so "300" is sent as 44.
            // Values that must read back as the same text in checkTigrisStufe need to lie from 0
            // to 127.
            byteArrayOutputStream.write(Integer.parseInt(value))
            data = byteArrayOutputStream.toByteArray()
        }

        println(value)
        println(Arrays.toString(data))
        println(uuid_service)
        println(uuid_characteristic_write)

        // Each call queues one write; callers space their writes with sleeps rather than waiting
        // for onWriteSuccess.
        BleManager.getInstance().write(mbleDevice, uuid_service, uuid_characteristic_write, data,
                object : BleWriteCallback()
                {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray)
                    {
                        println("onWriteSuccess")
                    }

                    override fun onWriteFailure(exception: BleException)
                    {
                        println("onWriteFailure")
                    }
                })
    }

    // Vibrates for 150 ms at default strength, using VibrationEffect on API 26 and later and the
    // older duration-only call below that.
    internal fun buttonVibration()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        else
        {
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(150)
        }
    }

    // Sets the diagram image, highlights at most one of the three stage buttons and switches the
    // power icon. Stage 1 lights the left button, 2 the top and 3 the right, while 0 shows the off
    // diagram with all buttons blank and power off. The bottom button always stays blank, and any
    // other value changes nothing.
    internal fun setStufe(newStufe: String)
    {
        when (newStufe)
        {
            "0" ->
            {
                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.tigris_diagram_off)
                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_eco_blank)

                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_off)
            }
            "1" ->
            {
                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.tigris_diagram_eco)
                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_eco_active)

                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)
            }
            "2" ->
            {
                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.tigris_diagram_dynamic)
                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_active)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_blank)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_eco_blank)

                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)

            }
            "3" ->
            {
                findViewById<ImageView>(R.id.ivGrafik).setImageResource(R.drawable.tigris_diagram_race)
                findViewById<ImageButton>(R.id.btnNavTop).setBackgroundResource(R.drawable.nav_dynamic_blank)
                findViewById<ImageButton>(R.id.btnNavDown).setBackgroundResource(R.drawable.nav_info_blank)
                findViewById<ImageButton>(R.id.btnNavRight).setBackgroundResource(R.drawable.nav_race_active)
                findViewById<ImageButton>(R.id.btnNavLeft).setBackgroundResource(R.drawable.nav_eco_blank)

                findViewById<ImageButton>(R.id.btnPower).setBackgroundResource(R.drawable.power_on)
            }
        }
    }

    // Plays the bounce animation on one button: 1 left, 2 top, 3 right and 4 bottom. Any other
    // value, including "0", loads the animation but starts nothing, so switching off shows no
    // bounce.
    internal fun boundsButton(newPosition: String)
    {
        val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce)
        val interpolator = BounceInterpolator(0.2, 20.0)
        myAnim.setInterpolator(interpolator)

        when (newPosition)
        {
            "1" ->
            {
                findViewById<ImageButton>(R.id.btnNavLeft).startAnimation(myAnim)
            }
            "2" ->
            {
                findViewById<ImageButton>(R.id.btnNavTop).startAnimation(myAnim)
            }
            "3" ->
            {
                findViewById<ImageButton>(R.id.btnNavRight).startAnimation(myAnim)
            }
            "4" ->
            {
                findViewById<ImageButton>(R.id.btnNavDown).startAnimation(myAnim)
            }
        }
    }

    // Colours the status ring by stage, blank, green, orange or red for 0 to 3, then spins it one
    // full turn about its centre over 2 s. The spin runs for every value, even one that matched no
    // colour.
    internal fun ringAnimation(newPosition: String)
    {
        when (newPosition)
        {
            "0" ->
            {
                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_blank)
            }
            "1" ->
            {
                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_green)
            }
            "2" ->
            {
                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_orange)
            }
            "3" ->
            {
                findViewById<ImageButton>(R.id.ivStatusRing).setBackgroundResource(R.drawable.ring_red)
            }
        }

        val rotateAnimation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.setDuration(2000)
        rotateAnimation.setStartOffset(0)
        rotateAnimation.setInterpolator(this, android.R.interpolator.accelerate_decelerate)
        rotateAnimation.setFillAfter(true)
        rotateAnimation.setFillEnabled(true)

        findViewById<ImageButton>(R.id.ivStatusRing).startAnimation(rotateAnimation)
    }

    // Turns the pointer from the angle of the last stored stage to the angle of the new one over 2
    // s, and stores the new stage as the last one. The angles are 180 for stage 1, 270 for stage
    // 2, 0 for stage 3 and 135 for anything else, including 0.
    internal fun zeigerAnimation(newPosition: String)
    {
        var newPositionNumber = 0.0f
        var oldPositionNumber = 0.0f

        when (newPosition)
        {
            "1" ->
            {
                newPositionNumber = 180.0f
            }
            "2" ->
            {
                newPositionNumber = 270.0f
            }
            "3" ->
            {
                newPositionNumber = 0.0f
            }
            else ->
            {
                newPositionNumber = 135.0f
            }
        }

        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // The last stage is read before it is overwritten below; with nothing saved it counts as
        // "0" and gives 135.
        val LASTTIGRISSTUFE = prefs.getString("lasttigrisstufe", "0")
        var lasttigrisstufe = 0.0f

        when (LASTTIGRISSTUFE)
        {
            "1" ->
            {
                lasttigrisstufe = 180.0f
            }

            "2" ->
            {
                lasttigrisstufe = 270.0f
            }

            "3" ->
            {
                lasttigrisstufe = 0.0f
            }
            else ->
            {
                lasttigrisstufe = 135.0f
            }
        }

        // commit stores the value synchronously before the animation starts, so the next call
        // reads this stage as its starting point.
        prefs.edit().putString("lasttigrisstufe", newPosition).commit()


        oldPositionNumber = lasttigrisstufe

        // These rules swap 0 for 360 in moves involving stage 3, which changes the direction and
        // length of the turn. Stage 1 to stage 3 would be 180 to 0, a 180-degree turn back, and
        // becomes 180 to 360, a turn forward. Stage 3 to off would be 0 to 135 and becomes 360 to
        // 135. No rule's output matches a later rule's input, so at most one applies.
        if (oldPositionNumber == 180.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 180.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 135.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 135.0f
        }

        if (oldPositionNumber == 270.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 270.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 135.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 135.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 180.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 180.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 270.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 270.0f
        }

        // Rotates about the view's centre; fillAfter keeps the pointer drawn at the end angle,
        // since a view animation does not change the view's own rotation.
        val rotateAnimation = RotateAnimation(oldPositionNumber, newPositionNumber, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.setDuration(2000)
        rotateAnimation.setStartOffset(0)
        rotateAnimation.setInterpolator(this, android.R.interpolator.accelerate_decelerate)
        rotateAnimation.setFillAfter(true)
        rotateAnimation.setFillEnabled(true)

        findViewById<ImageView>(R.id.ivZeiger).startAnimation(rotateAnimation)
    }

    // Uses the same angle mapping, wrap rules and stored last stage as zeigerAnimation, but the
    // turn lasts 100 ms; onCreate uses it to snap the pointer to the off angle without a long
    // sweep.
    private fun zeigerAnimationFAST(newPosition: String)
    {
        var newPositionNumber = 0.0f
        var oldPositionNumber = 0.0f

        when (newPosition)
        {
            "1" ->
            {
                newPositionNumber = 180.0f
            }
            "2" ->
            {
                newPositionNumber = 270.0f
            }
            "3" ->
            {
                newPositionNumber = 0.0f
            }
            else ->
            {
                newPositionNumber = 135.0f
            }
        }

        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val LASTTIGRISSTUFE = prefs.getString("lasttigrisstufe", "0")
        var lasttigrisstufe = 0.0f

        when (LASTTIGRISSTUFE)
        {
            "1" ->
            {
                lasttigrisstufe = 180.0f
            }

            "2" ->
            {
                lasttigrisstufe = 270.0f
            }

            "3" ->
            {
                lasttigrisstufe = 0.0f
            }
            else ->
            {
                lasttigrisstufe = 135.0f
            }
        }

        prefs.edit().putString("lasttigrisstufe", newPosition).commit()


        oldPositionNumber = lasttigrisstufe

        if (oldPositionNumber == 180.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 180.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 135.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 135.0f
        }

        if (oldPositionNumber == 270.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 270.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 135.0f && newPositionNumber == 0.0f)
        {
            oldPositionNumber = 135.0f
            newPositionNumber = 360.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 180.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 180.0f
        }

        if (oldPositionNumber == 0.0f && newPositionNumber == 270.0f)
        {
            oldPositionNumber = 360.0f
            newPositionNumber = 270.0f
        }

        val rotateAnimation = RotateAnimation(oldPositionNumber, newPositionNumber, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.setDuration(100)
        rotateAnimation.setStartOffset(0)
        rotateAnimation.setInterpolator(this, android.R.interpolator.accelerate_decelerate)
        rotateAnimation.setFillAfter(true)
        rotateAnimation.setFillEnabled(true)

        findViewById<ImageView>(R.id.ivZeiger).startAnimation(rotateAnimation)
    }

    // Routes taps. In demo mode the stage buttons call the display helpers directly; otherwise
    // they call setNewDeviceStufe, whose read-back updates the display. Demo mode is read again on
    // every tap.
    override fun onClick(v: View)
    {
        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val DEMOMODUS = prefs.getString("demomodus", "no")

        when (v.id)
        {
            R.id.Background ->
            {
                // Tapping the background reapplies the immersive full-screen flags.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            }

            R.id.btnNavLeft ->
            {
                if (DEMOMODUS == "yes")
                {
                    setStufe("1")
                    buttonVibration()
                    boundsButton("1")
                    ringAnimation("1")
                    zeigerAnimation("1")
                }
                else
                {
                    setNewDeviceStufe("1")
                }
            }

            R.id.btnNavDown ->
            {
                // The bottom button only bounces and does not change the stage.
                boundsButton("4")
            }

            R.id.btnPower ->
            {
                // Power toggles on the stored last stage kept by zeigerAnimation: any stage other
                // than "0" turns the device off, and "0" turns it on at stage 2. In device mode
                // the stored stage changes only after a read-back matches.
                val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
                val LASTTIGRISSTUFE = prefs.getString("lasttigrisstufe", "0")

                if (LASTTIGRISSTUFE != "0")
                {
                    if (DEMOMODUS == "yes")
                    {
                        setStufe("0")
                        buttonVibration()
                        boundsButton("0")
                        ringAnimation("0")
                        zeigerAnimation("0")
                    }
                    else
                    {
                        setNewDeviceStufe("0")
                    }
                }
                else
                {
                    if (DEMOMODUS == "yes")
                    {
                        setStufe("2")
                        buttonVibration()
                        boundsButton("2")
                        ringAnimation("2")
                        zeigerAnimation("2")
                    }
                    else
                    {
                        setNewDeviceStufe("2")
                    }
                }
            }

            R.id.btnNavTop ->
            {
                if (DEMOMODUS == "yes")
                {
                    setStufe("2")
                    buttonVibration()
                    boundsButton("2")
                    ringAnimation("2")
                    zeigerAnimation("2")
                }
                else
                {
                    setNewDeviceStufe("2")
                }
            }

            R.id.btnNavRight ->
            {
                if (DEMOMODUS == "yes")
                {
                    setStufe("3")
                    buttonVibration()
                    boundsButton("3")
                    ringAnimation("3")
                    zeigerAnimation("3")
                }
                else
                {
                    setNewDeviceStufe("3")
                }
            }
            R.id.btnMenu ->
            {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }

            R.id.btnMenuIcon ->
            {
                // logincounter counts taps on this icon. While it is 0 to 3 a tap only increments
                // it, so the fifth tap since the screen was created or last opened login closes
                // the drawer, resets the count to 0 and opens the login screen.
                if (logincounter > 3)
                {
                    logincounter = 0
                    // Login Activity
                    val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                    drawerLayout.closeDrawer(Gravity.START)

                    val intent = Intent(this@Tigris, Login::class.java)
                    intent.putExtra("id", "login")
                    startActivity(intent)
                }
                else
                {
                    logincounter++
                }
            }
        }
    }

    // Starts the screen for the chosen drawer item, passing an "id" extra that names it, then
    // always closes the drawer and reports the item as handled.
    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        // Handle navigation view item clicks here.
        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)

        when (item.itemId)
        {
            R.id.Home ->
            {
                val intent = Intent(this@Tigris, MainActivity::class.java)
                intent.putExtra("id", "main")
                startActivity(intent)
            }
            R.id.Tigris ->
            {
                val DEMOMODUS = prefs.getString("demomodus", "no")
                val NEWDEVICEADDED = prefs.getString("standartdevicetigris", "no")

                // The device screen opens only if a device of this kind has been added or demo
                // mode is on; otherwise the add-device screen opens with this kind's id as the
                // extra.
                if (NEWDEVICEADDED == "yes")
                {
                    val intent = Intent(this@Tigris, Tigris::class.java)
                    intent.putExtra("id", "tigris")
                    startActivity(intent)
                }
                else
                {
                    if (DEMOMODUS == "yes")
                    {
                        val intent = Intent(this@Tigris, Tigris::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    }
                    else
                    {
                        val intent = Intent(this@Tigris, AddDevice::class.java)
                        intent.putExtra("id", "tigris")
                        startActivity(intent)
                    }
                }
            }
            R.id.Pardus ->
            {
                val DEMOMODUS = prefs.getString("demomodus", "no")
                val NEWDEVICEADDED = prefs.getString("standartdevicepardus", "no")

                if (NEWDEVICEADDED == "yes")
                {
                    val intent = Intent(this@Tigris, Pardus::class.java)
                    intent.putExtra("id", "pardus")
                    startActivity(intent)
                }
                else
                {
                    if (DEMOMODUS == "yes")
                    {
                        val intent = Intent(this@Tigris, Pardus::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    }
                    else
                    {
                        val intent = Intent(this@Tigris, AddDevice::class.java)
                        intent.putExtra("id", "pardus")
                        startActivity(intent)
                    }
                }
            }
            R.id.Leo ->
            {
                val intent = Intent(this@Tigris, Leo::class.java)
                intent.putExtra("id", "leo")
                startActivity(intent)
            }
            R.id.Setting ->
            {
                val intent = Intent(this@Tigris, Setting::class.java)
                intent.putExtra("id", "setting")
                startActivity(intent)
            }
            R.id.Contact ->
            {
                val intent = Intent(this@Tigris, Contact::class.java)
                intent.putExtra("id", "contact")
                startActivity(intent)
            }

            R.id.Blog ->
            {
                val intent = Intent(this@Tigris, Blog::class.java)
                intent.putExtra("id", "blog")
                startActivity(intent)
            }

            R.id.Shop ->
            {
                val intent = Intent(this@Tigris, Shop::class.java)
                intent.putExtra("id", "shop")
                startActivity(intent)
            }

            R.id.demomodus ->
            {
                val intent = Intent(this@Tigris, DemoModus::class.java)
                intent.putExtra("id", "demomodus")
                startActivity(intent)
            }


        }
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    // Back first closes an open drawer and leaves the screen only when the drawer is already
    // closed.
    override fun onBackPressed()
    {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        if (drawer.isDrawerOpen(Gravity.START))
        {
            drawer.closeDrawer(Gravity.START)
        }
        else
        {
            super.onBackPressed()
        }
    }

    override fun onStop()
    {
        super.onStop()
        println("onStop")
    }

    // Sets mDestroy before disconnecting, so the disconnect and scan callbacks that follow return
    // early instead of restarting the search. BLE cleanup runs only when demo mode is exactly
    // "no", which is the default.
    override fun onDestroy()
    {
        super.onDestroy()

        println("onDistroy")


        mDestroy = true

        val prefs = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val DEMOMODUS = prefs.getString("demomodus", "no")

        if (DEMOMODUS == "no")
        {
            // DEMOMODUS DEAKTIVIERT!

            if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING)
            {
                BleManager.getInstance().cancelScan()
            }

            BleManager.getInstance().disconnectAllDevice()
        }
    }
}
