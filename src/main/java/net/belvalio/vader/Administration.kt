package net.belvalio.vader

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Administration screen, opened by Login after an admin PIN.
 */
class Administration : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_administration)
    }
}
