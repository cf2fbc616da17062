/*
 * Reverses a video in a coroutine and reports progress and the result through LiveData. Editor
 * progress percentages go to progressLiveData, and the finished file is moved with moveFile. On
 * success, dubedPath gets the moved path and completeLiveData gets a message with its readable
 * location; on failure, only completeLiveData is posted.
 */
package com.allalia.splice.ui.reverse

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.videoeditor.VideoEditor
import com.lansosdk.videoeditor.onVideoEditorProgressListener
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReverseViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath: MutableLiveData<String> = MutableLiveData()
    val progressLiveData: MutableLiveData<Int> = MutableLiveData()
    val completeLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * Exceptions from executeVideoReverse are outside runCatching and reach handler, so
     * completeLiveData stays unset in that case.
     */
    fun reverseVideo(path: String): Job = viewModelScope.launch(handler) {
        val editor = VideoEditor()
        editor.setOnProgressListener(object : onVideoEditorProgressListener {
            override fun onProgress(v: VideoEditor?, percent: Int) {
                // postValue is used because the listener may be called off the main thread.
                progressLiveData.postValue(percent)
            }
        })
        val output = editor.executeVideoReverse(path)
        runCatching { context.moveFile(output) }.onFailure {
            completeLiveData.postValue("视频处理出现问题...")
        }.onSuccess {
            dubedPath.postValue(it)
            completeLiveData.postValue("视频处理成功，文件位置\n${it.toReadPath()}")
        }
    }

}
