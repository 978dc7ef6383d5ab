/*
 * Shows a web page in an embedded WebView on a full-screen screen with a side navigation drawer.
 * onCreate hides the system bars, sets up and loads the WebView, and registers this activity as
 * the click and drawer listener. onClick opens the drawer or counts taps toward Login, and
 * onNavigationItemSelected turns drawer choices into new activities, reading the "setting"
 * preferences to decide where the Tigris and Pardus entries lead. Back closes an open drawer
 * first.
 */
package net.belvalio.vader

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

class Blog: AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{
    /**
     * Counts taps on btnMenuIcon toward opening Login. It lives only in this activity instance and
     * is not saved in preferences or the state bundle, so each new instance starts at 0.
     */
    var logincounter : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)

        findViewById<TextView>(R.id.Title3).setText(R.string.title3_blog)

        findViewById<ImageButton>(R.id.btnMenu).setOnClickListener(this)

        findViewById<NavigationView>(R.id.navigation).setCheckedItem(R.id.Blog)

        val decorView = window.decorView
        // Hides the status and navigation bars. The LAYOUT_ flags lay content out as if the bars
        // were gone, so it does not shift when they show, and IMMERSIVE_STICKY lets a swipe reveal
        // them briefly before they hide again.
        val uiOption = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOption

        //  Browser Teil
        findViewById<WebView>(R.id.Browser).settings.javaScriptEnabled = true
        // Scripts run, but window.open calls not triggered by the user cannot open new windows.
        findViewById<WebView>(R.id.Browser).settings.javaScriptCanOpenWindowsAutomatically = false
        findViewById<WebView>(R.id.Browser).isVerticalScrollBarEnabled = true
        findViewById<WebView>(R.id.Browser).isHorizontalScrollBarEnabled = true
        // Setting a plain WebViewClient keeps followed links loading inside this WebView rather
        // than in an external browser app.
        findViewById<WebView>(R.id.Browser).webViewClient = WebViewClient()

        findViewById<WebView>(R.id.Browser).loadUrl(getString(R.string.url_blog))

        findViewById<NavigationView>(R.id.navigation).setNavigationItemSelectedListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnMenuIcon -> {
                // The first four taps raise the counter from 0 to 4. The fifth sees 4 > 3, resets
                // it to 0, closes the drawer and starts Login.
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
        }
    }

    /**
     * Every branch starts a new activity with an "id" extra naming its target, so picking Blog
     * here stacks another Blog on top of this one. All cases, including an unmatched item, end by
     * closing the drawer and returning true, which marks the item as selected.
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
                // Both keys read as "no" when unset. A Tigris standard device flagged "yes" opens
                // Tigris. Failing that, demo mode "yes" also opens Tigris, and only when neither
                // is "yes" does AddDevice open, with "tigris" as its extra. The key spelling
                // "standartdevicetigris" must match whatever writes it.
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
                // Same three-way choice as for Tigris, driven by "standartdevicepardus" and
                // leading to Pardus.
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
     * Returns a Uri made of the https scheme and the given authority only, with no path, query or
     * fragment.
     */
    @Throws(UnsupportedOperationException::class)
    fun buildUri(authority: String): Uri {
        val builder = Uri.Builder()
        builder.scheme("https")
                .authority(authority)
        return builder.build()
    }

    /**
     * With the drawer open, Back only closes it; with the drawer shut, Back falls through to the
     * default handling, which finishes this activity.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

}
