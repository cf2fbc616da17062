/*
 * Keeps the signed-in user, which Paper stores under USER, in step with the backend and publishes
 * it through userLiveData. Backend messages go to messageLiveData. Each network call runs in
 * viewModelScope with the base class's handler.
 */
package com.allalia.splice.sub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.constant.SUCCESS_CODE
import com.allalia.splice.sub.api.SubService
import com.allalia.splice.sub.eneity.UserInfo
import io.paperdb.Paper
import kotlinx.coroutines.launch

/** Paper key of the signed-in user, whose vip flag checkVip reads. */
const val USER = "user"

class MainViewModel(private val service: SubService) : BaseViewModel() {

    val userLiveData = MutableLiveData<UserInfo?>()

    /**
     * Loads the signed-in user and its VIP state from the backend; signed out, nothing is asked.
     */
    fun initialUserInfo() = viewModelScope.launch(handler) {
        val user = Paper.book().read<UserInfo>(USER)
        // The stored user is posted before the request, so the screen shows it while the backend
        // answers. If no one is signed in, null is posted and the request is skipped.
        userLiveData.postValue(user)
        if (user == null) return@launch
        val result = service.userInfo(user.token)
        // Only a success that carries data replaces the stored user. On any other answer, the
        // stored copy stays and only msg is shown.
        if (result.code == SUCCESS_CODE && result.data != null) {
            Paper.book().write(USER, result.data)
            userLiveData.postValue(result.data)
        } else messageLiveData.postValue(result.msg)
    }

    fun login(name: String) = viewModelScope.launch(handler) {
        val result = service.login(name)
        if (result.code == SUCCESS_CODE && result.data != null) {
            Paper.book().write(USER, result.data)
            userLiveData.postValue(result.data)
        }
        // msg is posted whether sign-in works or fails.
        messageLiveData.postValue(result.msg)
    }

    fun logout() {
        Paper.book().delete(USER)
        // The value is set synchronously rather than posted, so it is set from the calling thread
        // at once.
        userLiveData.value = null
    }

    fun sendOpinion(content: String) = viewModelScope.launch(handler) {
        // When no one is signed in, an empty token is sent.
        val token = Paper.book().read<UserInfo>(USER)?.token ?: ""
        messageLiveData.postValue(service.feedback(token, content).msg)
    }
}
