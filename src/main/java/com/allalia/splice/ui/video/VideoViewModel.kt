/*
 * Loads a video URL for a pid from VideoService and keeps collected videos in Paper under
 * COLLECTION. Both jobs run in viewModelScope with the base class's handler and report through
 * postValue.
 */
package com.allalia.splice.ui.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allalia.splice.api.VideoService
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.constant.COLLECTION
import com.allalia.splice.constant.SUCCESS_CODE
import com.allalia.splice.entity.ItemData
import io.paperdb.Paper
import kotlinx.coroutines.launch

class VideoViewModel(private val service: VideoService) : BaseViewModel() {

    val videoUrlLiveData = MutableLiveData<String>()

    fun obtainVideo(pid: String) = viewModelScope.launch(handler) {
        val result = service.obtainVideo(pid)
        // Only SUCCESS_CODE publishes the URL. Any other code posts the server's msg instead.
        if (result.code == SUCCESS_CODE) videoUrlLiveData.postValue(result.data)
        else messageLiveData.postValue(result.msg)
    }

    /**
     * Adds the video to Paper's collection once; CollectFragment lists it.
     */
    fun collect(pid: String, url: String) = viewModelScope.launch(handler) {
        val book = Paper.book()
        // Returns the stored list, or a new empty list when nothing is stored.
        val collection = book.read(COLLECTION, mutableListOf<ItemData>()) ?: mutableListOf()
        if (collection.none { it.pid == pid }) {
            // The pid doubles as the title. A pid that is already stored is skipped, but the
            // confirmation below is still posted.
            collection.add(ItemData(title = pid, subTitle = url, pid = pid, url = url))
            book.write(COLLECTION, collection)
        }
        messageLiveData.postValue("已收藏")
    }
}
