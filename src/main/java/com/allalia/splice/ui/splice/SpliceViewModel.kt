/*
 * Joins a list of MP4 files into one inside a coroutine on viewModelScope and reports through
 * LiveData. It sends percent progress, the final file path and a message for the dialog. The
 * joined file is passed to moveFile, and the path it returns is the one published. If either step
 * fails, only the error message is posted and dubedPath keeps its old value.
 */
package com.allalia.splice.ui.splice

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.videoeditor.VideoEditor
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SpliceViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath = MutableLiveData<String>()

    val progressLiveData = MutableLiveData<Int>()
    val completeLiveData = MutableLiveData<String>()

    /**
     * postValue is used so these updates can be sent from any thread, including the editor's
     * progress callback.
     */
    fun splice(videos: List<String>) = viewModelScope.launch(handler) {
        val editor = VideoEditor().apply {
            setOnProgressListener { _, percent -> progressLiveData.postValue(percent) }
        }

        runCatching {
            editor.executeConcatMP4(ArrayList(videos))
        }.mapCatching {
            context.moveFile(it)
        }.getOrElse {
            completeLiveData.postValue("视频拼接出错...")
            null
        }?.let {
            dubedPath.postValue(it)
            completeLiveData.postValue("视频拼接完成，文件位置\n${it.toReadPath()}")
        }
    }
}
