package com.allalia.splice.ui.home

import androidx.lifecycle.MutableLiveData

/**
 * The video that the screens work on, shared by all of them (one instance in apiModule).
 */
class HomeRepository {
    val currentPath = MutableLiveData<String>()

    fun setCurrentPath(path: String) {
        currentPath.postValue(path)
    }
}
