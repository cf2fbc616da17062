/*
 * Start screen. The choose button opens Matisse for one video; the picked path goes to
 * HomeViewModel and is shown in pathText. Each tool button navigates with its action id and passes
 * the path in a Bundle under PATH. If no path has been chosen, a toast is shown instead.
 */
package com.allalia.splice.ui.home

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.constant.PATH
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The start destination: choose a video, then open a tool with it.
 */
class HomeFragment : BaseFragment() {

    private val model: HomeViewModel by viewModel()

    override fun getLayout(): Int = R.layout.home_fragment

    override fun initialView() {
        requireView().findViewById<Button>(R.id.chooseButton).setOnClickListener {
            // The request code 0 here is the one onActivityResult checks.
            Matisse.from(this)
                .choose(MimeType.ofVideo())
                .imageEngine(GlideEngine())
                .maxSelectable(1)
                .theme(R.style.Matisse_Dark)
                .forResult(0)
        }
        // Maps each tool button to its directions. Only actionId is used from them, and openTool
        // supplies the arguments.
        mapOf(
            R.id.audioButton to HomeFragmentDirections.actionHomeFragmentToAudioFragment(),
            R.id.clipButton to HomeFragmentDirections.actionHomeFragmentToClipFragment(),
            R.id.spinButton to HomeFragmentDirections.actionHomeFragmentToSpinFragment(),
            R.id.spliceButton to HomeFragmentDirections.actionHomeFragmentToSpliceFragment(),
            R.id.reverseButton to HomeFragmentDirections.actionHomeFragmentToReverseFragment(),
            R.id.gifButton to HomeFragmentDirections.actionHomeFragmentToGifFragment(),
            R.id.speedButton to HomeFragmentDirections.actionHomeFragmentToSpeedFragment()
        ).forEach { (id, directions) ->
            requireView().findViewById<Button>(id).setOnClickListener { openTool(directions) }
        }
    }

    private fun openTool(directions: NavDirections) {
        val path = model.currentPath.value
        // Both null (nothing chosen yet) and a blank path stop the navigation.
        if (path.isNullOrBlank()) {
            toast(getString(R.string.no_video))
            return
        }
        // Navigating by id with a hand-made Bundle means each tool reads the path under the PATH
        // key.
        findNavController().navigate(directions.actionId, bundleOf(PATH to path))
    }

    override fun initialSubscribe() {
        model.currentPath.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.pathText).text = it
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // maxSelectable(1) allows one pick, so only the first path is used. An empty result
            // leaves the current path as it was.
            Matisse.obtainPathResult(data).firstOrNull()?.let { model.choose(it) }
        }
    }
}
