/*
 * Shows a loading dialog with a message and, unless turned off, a 0–100% bar, then swaps the bar
 * for a completion message. The constructor stores the message and mode in the arguments, and
 * onViewCreated reads them to fill the view. Once shown, the dialog cannot be cancelled until
 * setProgress gets exactly 100 or completeLoading runs. Both calls are ignored while the fragment
 * is not visible. onDismiss puts the bar and the groups back to their loading state.
 */
package com.allalia.splice.ui.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import com.allalia.splice.R

/**
 * The message and mode are kept in the arguments, so the dialog can be rebuilt after a rotation or
 * a process restore.
 */
class ProgressDialog() : DialogFragment() {

    constructor(loadingMsg: String, showProgress: Boolean = true) : this() {
        arguments = bundleOf("loadingMsg" to loadingMsg, "showProgress" to showProgress)
    }

    /**
     * Read from the arguments on each access; requireArguments throws if the no-argument
     * constructor was used without setting arguments.
     */
    private val loadingMsg get() = requireArguments().getString("loadingMsg")
    private val showProgress get() = requireArguments().getBoolean("showProgress")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 将dialog背景设为透明色
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        // attachToRoot is false because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.messageTextView).text = loadingMsg
        requireView().findViewById<TextView>(R.id.progressTextView).text = "0%"
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).max = 100
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress = 0
        if (!showProgress) {
            requireView().findViewById<TextView>(R.id.progressTextView).visibility = View.GONE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility =
                View.GONE
        }
        // Cancelling is blocked only once the dialog is on screen, and stays blocked until
        // setProgress reaches 100 or completeLoading runs.
        dialog?.setOnShowListener { isCancelable = false }
    }

    // 设置加载进度
    fun setProgress(progress: Int) {
        if (isVisible) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress =
                when {
                    // Out-of-range values are clamped: -5 shows 0% and 130 shows 100%.
                    progress < 0 -> 0
                    progress > 100 -> 100
                    else -> progress
                }
            requireView().findViewById<TextView>(R.id.progressTextView).text =
                "${requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress}%"
            // Checks the raw argument, so 130 displays 100% but leaves cancelling disabled.
            if (progress == 100) {
                dialog?.apply { isCancelable = true }
            }
        }
    }

    // 加载完成后的提示
    fun completeLoading(completeMsg: String) {
        if (isVisible) {
            isCancelable = true
            // 进度条和百分比不可见
            requireView().findViewById<Group>(R.id.loadingGroup).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.completeTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.completeTextView).text = completeMsg
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 进度条复位
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress = 0
        // 可见
        requireView().findViewById<Group>(R.id.loadingGroup).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.completeTextView).visibility = View.INVISIBLE
    }
}
