package net.belvalio.vader

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

@SuppressLint("ByteOrderMark")
class Scan : Activity(), ZXingScannerView.ResultHandler {

    // *********************************
    // ************ GLOBAL *************
    // *********************************

    private var mScannerView: ZXingScannerView? = null // init ZXing

    // Set by onPause. onCreate has started the camera before the first onResume.
    private var mCameraStopped = false

    /**
     * Request code passed with the camera permission request to identify its result.
     */
    private val CAMERA_REQUEST_CODE = 1888 // set code

    // *********************************
    // ************* CREATE ************
    // *********************************
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Turn on full screen and Immerse Mode
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        // check camera permissions
        setupPermissions()

        // The view is built right after the permission request, which does not wait for the user's
        // answer. So startCamera is reached whether or not access has been granted yet.
        mScannerView = ZXingScannerView(this) // Programmatically initialize the scanner view
        setContentView(mScannerView) // Set the scanner view as the content view

        mScannerView!!.setAutoFocus(false) // Autofocus off while the camera starts
        mScannerView!!.setResultHandler(this) // Register me as a handler for scan results on the ZXing View object
        mScannerView!!.startCamera() // Start camera

        // Autofocus is switched on one second after startCamera, without blocking the main thread.
        mScannerView!!.postDelayed({ // wait for a second
            mScannerView!!.setAutoFocus(true) // Autofocus On
        }, 1000)

    }

    // *********************************
    // ********** SETUPPERMISSION ******
    // *********************************
    private fun setupPermissions() {

        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) // Set Permission Variable

        //if no permission then ask
        if (permission != PackageManager.PERMISSION_GRANTED){
            //Send toast message
            Toast.makeText(this, R.string.msgbox_NoCameraPermissions, Toast.LENGTH_SHORT).show()
            // Request Permissions
            requestPermissions()
            // Logged right after requesting, before the user has answered.
            Log.i(ContentValues.TAG, "Permission to record denied")

        }

    }

    // *********************************
    // ********** REQUESTPERMISSION ******
    // *********************************
    private fun requestPermissions() {
        //Request Camera permission
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }

    // *********************************
    // ************ RESUME *************
    // *********************************
    public override fun onResume() {

        super.onResume()

        // Register ourselves as a handler for scan results.
        mScannerView!!.setResultHandler(this)

        // Start camera on resume, unless onCreate has just started it
        if (mCameraStopped) mScannerView!!.startCamera()

        mScannerView!!.postDelayed({ // wait for a second
            mScannerView!!.setAutoFocus(true) // Autofocus On
        }, 1000)

    }

    // *********************************
    // ************* PAUSE *************
    // *********************************
    public override fun onPause() {

        // The camera is stopped on every pause and started again in onResume.
        super.onPause()

        // Stop camera on pause
        mScannerView!!.stopCamera()
        mCameraStopped = true

    }

    // *********************************
    // ******* BACK BUTTON PRESSED *****
    // *********************************
    override fun onBackPressed() {
        // Back Button has been pressed
        try {
            mScannerView!!.stopCamera()
        } catch (ex: Exception) {
            Log.e("Error", ex.message)
        }

        // Get the origin of the scan
        val sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // The "id" passed on comes from "scandata"; a missing key yields "".
        val backtoscanner: String? = sharedpreferences.getString("scandata", "")

        // Create Intent
        val intent = Intent(this, AddDevice::class.java) // set class
        // Back always leads to AddDevice with an empty barcode. super.onBackPressed() is not
        // called; this activity finishes after starting AddDevice.
        intent.putExtra("barcode", "") // add Information
        intent.putExtra("id",backtoscanner)

        this.startActivity(intent) // start Intent
        finish()
    }

    // *********************************
    // *********** HANDLE RESULT *******
    // *********************************
    public override fun handleResult(rawResult: Result) {

        Log.e("handler", rawResult.text) // Prints scan results
        Log.e("handler", rawResult.barcodeFormat.toString()) // Prints scan format

        // Set barcodes in string
        val sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        // Stored synchronously before leaving, so the code is kept even if starting AddDevice
        // below fails.
        sharedpreferences.edit().putString("scancode", rawResult.text).commit()

        // If stopCamera or startActivity throws, the error is only logged and no navigation
        // happens. "scancode" is already saved by then.
        try {
            mScannerView!!.stopCamera()

            // Get the origin of the scan
            val backtoscanner: String? = sharedpreferences.getString("scandata", "")

            // Create Intent
            val intent = Intent(this, AddDevice::class.java) // set class
            intent.putExtra("barcode", rawResult.text) // add Information
            intent.putExtra("id",backtoscanner)

            this.startActivity(intent) // start Intent
            println("************** Stop Camera**********")

        } catch (ex: Exception) {
            Log.e("Error", ex.message)
        }


    }
}
