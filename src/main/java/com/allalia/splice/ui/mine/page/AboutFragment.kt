/*
 * Shows the installed package's versionName with a "v" prefix, so versionName 1.0 appears as
 * "v1.0".
 */
package com.allalia.splice.ui.mine.page

import android.widget.TextView
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment

class AboutFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.about_fragment

    override fun initialView() {
        val context = requireContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        requireView().findViewById<TextView>(R.id.versionText).text = "v$version"
    }
}
