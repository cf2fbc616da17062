/*
 * Rotates a video in the background and reports through three LiveData streams: editor progress, a
 * completion message for the dialog, and the output file path.
 */
package com.allalia.splice.ui.spin

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.videoeditor.VideoEditor
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SpinViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath = MutableLiveData<String>()

    val progressLiveData = MutableLiveData<Int>()

    val completeLiveData = MutableLiveData<String>()

    /**
     * Runs in viewModelScope with the base handler. A failure in either the rotation or the move
     * is caught by runCatching and posts only an error message. On success, the path goes to
     * dubedPath before the completion message is posted.
     */
    fun spinVideo(videoPath: String, angle: Int): Job = viewModelScope.launch(handler) {
        val editor = VideoEditor()
        editor.setOnProgressListener { _, progress ->
            progressLiveData.postValue(progress)
        }
        // executeRotateAngle yields the rotated file's path, and the path returned by moveFile is
        // what gets published.
        val outPath = runCatching { context.moveFile(editor.executeRotateAngle(videoPath, angle.toFloat())) }
        if (outPath.isFailure) {
            completeLiveData.postValue("\u89c6\u9891\u5904\u7406\u51fa\u73b0\u95ee\u9898...")
        }
        if (outPath.isSuccess) {
            val path = outPath.getOrThrow()
            dubedPath.postValue(path)
            completeLiveData.postValue("\u5904\u7406\u5b8c\u6210\uff0c\u6587\u4ef6\u4f4d\u7f6e\n${path.toReadPath()}")
        }
    }

}
