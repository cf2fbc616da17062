/*
 * Checks resources and generated code against each other. Every layout except activity_main must
 * inflate. Every static NavDirections method in each listed Directions class must resolve from its
 * source node to a destination that exists. The binding ids and the item_seletc_video adapters
 * must show a SelectedItem's number and hide it when it has none.
 */
package com.allalia.splice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavDirections
import com.allalia.splice.ui.course.SelectedItem
import java.io.File
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class ResourcesTest : AppTest() {

    @Test
    fun layoutsInflateAndEveryDirectionsActionResolves() {
        val activity = startActivity()
        // activity_main is the activity's own; its fragment tag inflates only once
        File("src/main/res/layout").list()!!.filter { it != "activity_main.xml" }.forEach {
            // Layout names are read from the source folder by a relative path, so the working
            // directory must be the module directory.
            val id = activity.resources.getIdentifier(it.removeSuffix(".xml"), "layout", activity.packageName)
            assertNotNull(it, LayoutInflater.from(activity).inflate(id, null))
        }
        val graph = activity.nav.graph
        mapOf("ui.home.Home" to R.id.homeFragment, "ui.mine.Mine" to R.id.mineFragment, "ui.video.Video" to R.id.videoFragment,
            "ui.gif.Gif" to R.id.gifFragment, "ui.reverse.Reverse" to R.id.reverseFragment, "ui.speed.Speed" to R.id.speedFragment,
            "ui.spin.Spin" to R.id.spinFragment, "ui.splice.Splice" to R.id.spliceFragment, "ui.mine.page.About" to R.id.aboutFragment,
            "ui.mine.page.Opinion" to R.id.opinionFragment, "ui.mine.page.Privacy" to R.id.privacyFragment).forEach { (name, from) ->
            Class.forName("com.allalia.splice.${name}FragmentDirections").methods
                .filter { Modifier.isStatic(it.modifiers) && it.returnType == NavDirections::class.java }
                .forEach {
                    // invoke(null) passes no arguments, so this works only for argument-less
                    // direction methods. The action is looked up on the source node, and both it
                    // and its destination must be non-null.
                    val action = graph.findNode(from)!!.getAction((it.invoke(null) as NavDirections).actionId)
                    assertNotNull("$name ${it.name}", graph.findNode(action!!.destinationId))
                }
        }
    }

    @Test
    fun bindingIdsAndAdaptersShowTheItem() {
        // The ids are pinned because the binding below sets variable 6 by number, and this list
        // shows 6 is selectedItem.
        assertEquals(listOf(1, 2, 5, 6, 9), listOf(BR.amountData, BR.bitmap, BR.itemData, BR.selectedItem, BR.videoPath))
        val activity = startActivity()
        val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_seletc_video, null, false)
        binding.setVariable(6, SelectedItem("/a.mp4", 2, true))
        binding.executePendingBindings()
        // The number is the root's second child. SelectedItem with index 2 and selected true shows
        // "2", while the one-argument form makes it GONE.
        val number = ((binding.root as ViewGroup).getChildAt(1) as TextView)
        assertEquals("2", number.text)
        assertEquals(View.VISIBLE, number.visibility)
        binding.setVariable(6, SelectedItem("/a.mp4"))
        binding.executePendingBindings()
        assertEquals(View.GONE, number.visibility)
    }
}
