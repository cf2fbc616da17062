/*
 * Loads the paths of the files in the app-specific external movies directory into LiveData on the
 * view model's coroutine scope.
 */
package com.allalia.splice.ui.explore

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allalia.splice.base.BaseViewModel
import kotlinx.coroutines.launch

class ExploreViewModel(private val context: Context) : BaseViewModel() {

    // 视频文件路径列表
    val videosLiveData = MutableLiveData<List<String>>()

    // 获取视频文件路径列表
    fun obtainVideoThums() =
        viewModelScope.launch(handler) {
            // A missing directory or a failed listing gives an empty list rather than null.
            videosLiveData.postValue(
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.listFiles()?.map {
                    it.path
                } ?: listOf())
        }
}
