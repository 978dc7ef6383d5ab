/*
 * Shows a full-screen notice with a single button whose image depends on the device language.
 * onCreate sets the layout, hides the system bars and registers the activity as the button's click
 * listener. Tapping the button stores "firststart" = "no" in the "setting" preferences, opens
 * MainActivity and closes the notice.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_main_notice.*
import java.util.Locale

/**
 * Notice screen, shown until the user confirms it.
 */

class Notice : AppCompatActivity(), View.OnClickListener {

    // *********************************
    // ************ CREATE *************
    // *********************************
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_notice)

        val decorView = window.decorView
        // IMMERSIVE_STICKY hides status and navigation bars so a swipe reveals them only briefly,
        // while the LAYOUT flags size the content as if the bars were absent.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        // set onclick listener
        btnNotice.setOnClickListener(this)

        // Only the language code is compared, so both "de-AT" and "de-DE" get the German image;
        // any other language, e.g. "es", uses the English one.
        when (Locale.getDefault().language) {
            "de" -> btnNotice.setImageResource(R.drawable.red_circle)
            "en" -> btnNotice.setImageResource(R.drawable.red_circle_en)
            "fr" -> btnNotice.setImageResource(R.drawable.red_circle_fr)
            "ru" -> btnNotice.setImageResource(R.drawable.red_circle_ru)
            else -> btnNotice.setImageResource(R.drawable.red_circle_en)
        }

    }

    // *********************************
    // ************ CLICKED ************
    // *********************************
    override fun onClick(v: View) {

        // *********************************
        // ********* Detect Button *********
        // *********************************
        @Suppress("UNREACHABLE_CODE")
        when (v.id){

            // Button 1 : Next
            R.id.btnNotice -> run {

                val sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
                // commit() writes synchronously, so the flag is stored before the next activity
                // starts.
                sharedpreferences.edit().putString("firststart", "no").commit()

                // Open Main Window with extra information
                val intent = Intent(this, MainActivity::class.java) // set class
                intent.putExtra("id", "main") // add Information about device
                this.startActivity(intent) // start Intent
                finish() // the confirmed notice is not shown again on Back

            }

        }

    }

}
