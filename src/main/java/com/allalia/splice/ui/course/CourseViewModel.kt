/*
 * Finds the files in the DCIM Camera folder and posts their paths to videosLiveData, from a
 * coroutine in viewModelScope that runs with the inherited handler.
 */
package com.allalia.splice.ui.course

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allalia.splice.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

class CourseViewModel(private val context: Context): BaseViewModel() {

    val videosLiveData = MutableLiveData<List<String>>()

    fun obtainVideoThums(): Job = viewModelScope.launch(handler) {
        val videos =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.listFiles()?.find {
                it.name == "Camera"
            }?.listFiles()?.filter {
                // The check is a case-sensitive substring test, so "a.mp4.tmp" matches and "a.MP4"
                // does not.
                it.name.contains(".mp4")
            }?.map {
                it.path
            } ?: listOf()
        videosLiveData.postValue(videos)
        Log.v("DIRECTORY_DCIM", "$videos")
    }

}
