/*
 * Shows the user's name and VIP state. initialView wires the logout button and starts
 * initialUserInfo, and an observer fills both texts. When the user is null, the texts fall back to
 * the not_login and not_vip strings.
 */
package com.allalia.splice.sub.ui.user

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.sub.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserInfoFragment : BaseFragment() {

    private val model: MainViewModel by viewModel()

    override fun getLayout(): Int = R.layout.user_info_fragment

    override fun initialView() {
        requireView().findViewById<Button>(R.id.logoutButton).setOnClickListener { model.logout() }
        // initialSubscribe runs after this line, but LiveData gives a new observer the latest
        // value, so a user posted before that point still reaches the texts.
        model.initialUserInfo()
    }

    override fun initialSubscribe() {
        model.userLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.userNameText).text = it?.name ?: getString(R.string.not_login)
            requireView().findViewById<TextView>(R.id.vipText).text =
                getString(if (it?.vip == true) R.string.vip else R.string.not_vip)
        })
    }
}
