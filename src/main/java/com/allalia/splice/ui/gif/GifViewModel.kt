/*
 * Converts the video at a path to a GIF with VideoEditor, posting its percent to progressLiveData,
 * then moves the result into the Movies folder. On success, dubedPath receives the new path and
 * completeLiveData a message that shows where the file is; on failure, completeLiveData receives
 * only a failure message.
 */
package com.allalia.splice.ui.gif

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.videoeditor.VideoEditor
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GifViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val completeLiveData = MutableLiveData<String>()

    /**
     * The returned Job lets the caller cancel the conversion or wait for it.
     */
    fun obtainGif(path: String): Job = viewModelScope.launch(handler) {
        val editor = VideoEditor()
        editor.setOnProgressListener { _, percent -> progressLiveData.postValue(percent) }
        // A failure in the conversion or the move posts only the failure message.
        runCatching { context.moveFile(editor.executeVideoToGif(path)) }
            .onFailure { completeLiveData.postValue("GIF生成失败...") }
            .onSuccess {
                dubedPath.postValue(it)
                // toReadPath swaps the shared-storage root in the path for a label that people can
                // read.
                completeLiveData.postValue("GIF生成成功，文件位置\n${it.toReadPath()}")
            }
    }
}
