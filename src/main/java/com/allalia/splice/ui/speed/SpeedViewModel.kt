/*
 * Re-encodes a video at a new speed in a coroutine and reports the outcome through three LiveData
 * streams that the fragment observes.
 */
package com.allalia.splice.ui.speed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.videoeditor.VideoEditor
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SpeedViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val completeLiveData = MutableLiveData<String>()

    /**
     * The editor's output is moved by moveFile, and the path it returns is published. Any
     * exception from either step becomes the failure message instead of reaching handler.
     */
    fun speedVideo(path: String, speed: Float): Job = viewModelScope.launch(handler) {
        val videoEditor = VideoEditor()
        // postValue is used because it may be called from any thread.
        videoEditor.setOnProgressListener { _, percent ->
            progressLiveData.postValue(percent)
        }
        val result = runCatching {
            context.moveFile(videoEditor.executeAdjustVideoSpeed(path, speed))
        }
        result.onFailure {
            completeLiveData.postValue("视频处理出现问题...")
        }
        result.onSuccess {
            dubedPath.postValue(it)
            completeLiveData.postValue("视频处理成功，文件位置\n${it.toReadPath()}")
        }
    }
}
