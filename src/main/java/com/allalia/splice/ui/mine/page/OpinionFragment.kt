/*
 * Sends the feedback text through MainViewModel and toasts each message the model posts back. The
 * text is trimmed first, so input made only of whitespace becomes empty and is refused locally
 * with a toast, without any request.
 */
package com.allalia.splice.ui.mine.page

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.sub.MainViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Feedback text sent to the backend; an empty text is refused.
 */
class OpinionFragment : BaseFragment() {

    private val model: MainViewModel by viewModel()

    override fun getLayout(): Int = R.layout.opinion_fragment

    override fun initialView() {
        requireView().findViewById<Button>(R.id.sendButton).setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.opinionEdit).text.toString().trim()
            if (text.isEmpty()) toast("请输入内容...") else model.sendOpinion(text)
        }
    }

    override fun initialSubscribe() {
        // Each posted message, success or failure, is shown as a toast.
        model.messageLiveData.observe(viewLifecycleOwner, Observer { it.toast() })
    }
}
