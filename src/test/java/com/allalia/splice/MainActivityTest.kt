package com.allalia.splice

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startShowsBarsPerDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(4, navView.menu.size())
        assertEquals(View.VISIBLE, navView.visibility)
        val nav = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        navView.selectedItemId = R.id.mineFragment
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, nav.currentDestination?.id)
        nav.navigate(R.id.action_global_payFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(View.GONE, navView.visibility)
    }
}
