/*
 * Shows the signed-in user's name and VIP state, and makes six text entries navigate to their
 * pages. initialView binds each entry's click to its generated direction and then asks the shared
 * MainViewModel to load the user. The result arrives through userLiveData, which initialSubscribe
 * observes to rewrite the user line on every change.
 */
package com.allalia.splice.ui.mine

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.sub.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The user and an entry for each page of MineFragmentDirections.
 */
class MineFragment : BaseFragment() {

    private val model: MainViewModel by viewModel()

    override fun getLayout(): Int = R.layout.mine_fragment

    override fun initialView() {
        // Each view id is paired with its direction. An id missing from mine_fragment makes
        // findViewById return null, and the click setup then fails.
        mapOf(
            R.id.userInfoText to MineFragmentDirections.actionMineFragmentToUserInfoFragment(),
            R.id.collectText to MineFragmentDirections.actionMineFragmentToCollectFragment(),
            R.id.opinionText to MineFragmentDirections.actionMineFragmentToOpinionFragment(),
            R.id.privacyText to MineFragmentDirections.actionMineFragmentToPrivacyFragment(),
            R.id.aboutText to MineFragmentDirections.actionMineFragmentToAboutFragment(),
            R.id.loginText to MineFragmentDirections.actionMineFragmentToLoginFragment()
        ).forEach { (id, directions) ->
            requireView().findViewById<TextView>(id).setOnClickListener { findNavController().navigate(directions) }
        }
        model.initialUserInfo()
    }

    override fun initialSubscribe() {
        model.userLiveData.observe(viewLifecycleOwner, Observer {
            // A null user means signed out. Otherwise the line reads the name followed by the VIP
            // or non-VIP label in parentheses.
            requireView().findViewById<TextView>(R.id.userText).text =
                if (it == null) getString(R.string.not_login)
                else "${it.name} (${getString(if (it.vip) R.string.vip else R.string.not_vip)})"
        })
    }
}
