/*
 * Loads the saved collection from Paper storage, defaulting to an empty list when the key is
 * absent, and posts it to collects for the fragment.
 */
package com.allalia.splice.ui.collect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.allalia.splice.constant.COLLECTION
import com.allalia.splice.entity.ItemData

import io.paperdb.Paper

import kotlinx.coroutines.launch

class CollectViewModel : ViewModel() {

    val collects = MutableLiveData<List<ItemData>>()

    fun obtainCollect() = viewModelScope.launch {
        collects.postValue(Paper.book().read(COLLECTION, mutableListOf<ItemData>()))
    }

}
