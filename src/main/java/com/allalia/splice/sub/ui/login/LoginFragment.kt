/*
 * Sign-in screen. The button reads the trimmed user name: an empty name shows a prompt toast, and
 * any other name calls login. The fragment shows the view model's messages as toasts and goes back
 * as soon as userLiveData holds a user.
 */
package com.allalia.splice.sub.ui.login

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.sub.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Sign-in by user name against the backend; goes back once signed in.
 */
class LoginFragment : BaseFragment() {

    private val model: MainViewModel by viewModel()

    override fun getLayout(): Int = R.layout.login_fragment

    override fun initialView() {
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.userNameEdit).text.toString().trim()
            if (name.isEmpty()) toast("请输入用户名...") else model.login(name)
        }
    }

    override fun initialSubscribe() {
        model.messageLiveData.observe(viewLifecycleOwner, Observer { it.toast() })
        // This fragment has its own view model instance, so userLiveData starts empty, and a
        // non-null value here comes from a successful login.
        model.userLiveData.observe(viewLifecycleOwner, Observer { if (it != null) findNavController().navigateUp() })
    }
}
