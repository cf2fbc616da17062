/*
 * Runs the app's screens inside one activity that hosts the navigation graph. onCreate sets up the
 * toolbar padding under a transparent status bar, starts the LanSoEditor SDK and connects the
 * toolbar and bottom navigation to the NavController. It then asks the view model to load user
 * info. After that, a destination listener decides on each screen change whether the toolbar and
 * bottom bar are shown. onResume and onPause pass the lifecycle on to analytics.
 */
package com.allalia.splice

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.github.zackratos.ultimatebar.UltimateBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansosdk.videoeditor.LanSoEditor
import com.umeng.analytics.MobclickAgent
import com.allalia.splice.ext.hide
import com.allalia.splice.ext.show
import com.allalia.splice.sub.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {
    /**
     * Koin resolves this lazily, so the first access at model.initialUserInfo() needs Koin to be
     * started already, which MyApplication does.
     */
    private val model by viewModel<MainViewModel>()

    /**
     * Only the destination id is read. The controller and arguments are ignored.
     */
    private val onDestinationChange = { _: NavController, destination: NavDestination, _: Bundle? ->
        when (destination.id) {
            // Login, register and forget screens keep the toolbar, so its up arrow can leave them,
            // but they hide the tab bar.
            R.id.loginFragment, R.id.registerFragment, R.id.forgetFragment -> {
                findViewById<Toolbar>(R.id.toolbar).show()
                findViewById<BottomNavigationView>(R.id.nav_view).hide()
            }

            // Editing screens hide both bars and use the whole window.
            R.id.spliceFragment, R.id.spinFragment, R.id.reverseFragment, R.id.gifFragment, R.id.clipFragment, R.id.speedFragment, R.id.audioFragment, R.id.thumFragment -> {
                findViewById<Toolbar>(R.id.toolbar).hide()
                findViewById<BottomNavigationView>(R.id.nav_view).hide()
            }

            // Secondary screens reached from a tab keep the toolbar and drop the tab bar.
            R.id.userInfoFragment, R.id.noticeFragment, R.id.payFragment, R.id.aboutFragment, R.id.privacyFragment, R.id.opinionFragment,R.id.protocolFragment -> {
                findViewById<Toolbar>(R.id.toolbar).show()
                findViewById<BottomNavigationView>(R.id.nav_view).hide()
            }

            else -> {
                // Both bars show on the four top-level tabs and on any destination not listed
                // above, including newly added ones.
                findViewById<Toolbar>(R.id.toolbar).show()
                findViewById<BottomNavigationView>(R.id.nav_view).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The toolbar must be the support action bar before setupActionBarWithNavController runs,
        // because that call updates the title and up icon through the action bar.
        setSupportActionBar(findViewById(R.id.toolbar))
        initialToolbar()
        initialLansong()
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.homeFragment,
                R.id.courseFragment,
                R.id.exploreFragment,
                R.id.mineFragment
            )
        )
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // The four tab destinations show no up arrow, and every other destination shows one.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // NavController calls a newly added listener right away for the current destination, so
        // the bars are correct from the start.
        navController.addOnDestinationChangedListener(onDestinationChange)
        // Clicking the up arrow calls navigateUp directly instead of going through
        // onSupportNavigateUp.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            navController.navigateUp()
        }
        model.initialUserInfo()

    }


    private fun initialLansong() {
        // The application context is used so the SDK does not keep a reference to this activity.
        LanSoEditor.initSDK(this.applicationContext, "ai23_LanSongSDK_android.key")
    }

    private fun initialToolbar() {
        // The immersion bar lets content draw under the status bar, which is why the toolbar gets
        // extra top padding below.
        UltimateBar.with(this).statusDark(false).create().immersionBar()
        val resourceId: Int = application.resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        // getIdentifier returns 0 when the dimension is missing, and then the padding is left as
        // it was.
        if (resourceId > 0) {
            val statusHeight: Int =
                resources.getDimensionPixelSize(resourceId) //设置toolbar高度，使它与状态栏一样高
            // Only the top padding changes. For example, a 24dp status bar at density 3 gives
            // 72px.
            findViewById<Toolbar>(R.id.toolbar).setPadding(
                findViewById<Toolbar>(R.id.toolbar).paddingLeft,
                statusHeight,
                findViewById<Toolbar>(R.id.toolbar).paddingRight,
                findViewById<Toolbar>(R.id.toolbar).paddingBottom
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This call is paired with MobclickAgent.onPause so analytics can measure time spent in
        // the activity.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
