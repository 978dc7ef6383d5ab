/*
 * Start-up screen that hides the system bars, switches demo mode off in the "setting" preferences,
 * and then decides whether to go straight to MainActivity.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

class Intro : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // full screen mode
        val decorView = window.decorView
        val uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOption

        val settings = getSharedPreferences("setting", Context.MODE_PRIVATE )
        val editor = settings.edit()
        // Runs each time Intro is created, so demo mode never carries over into a new start
        // through this screen.
        editor.putString("demomodus", "no").commit()

        /**
         * Version Check
         */
        val code = settings.getString("firststart", "yes")

        // Under any other package name, MainActivity opens at once. Under this fixed one, it opens
        // only when "firststart" is "no", which defaults to "yes" when unset; otherwise nothing is
        // started and this screen stays up.
        if (packageName != "de.panthera.pantherapedaltuning"){
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("id", "main")
            startActivity(intent)
        }
        else {
            if (code.toString() == "no"){
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("id", "main")
                startActivity(intent)
            }
        }
    }
}
