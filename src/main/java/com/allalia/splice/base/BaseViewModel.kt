/*
 * Gives view models a coroutine scope that runs on the IO dispatcher and sends uncaught failures
 * to onJobError. onJobError posts the message and clears the loading flag for observers. Work
 * launched here is cancelled when the view model is cleared.
 */
package com.allalia.splice.base

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.allalia.splice.constant.HOTSX
import java.net.SocketTimeoutException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * A SupervisorJob lets one failed launch end without cancelling its sibling coroutines in this
     * scope.
     */
    private val job by lazy {
        SupervisorJob()
    }

    /**
     * Adding Dispatchers.IO makes handler a combined context rather than a bare exception handler.
     */
    val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(HOTSX, exception.toString())
            // Timeouts get a fixed text; any other exception posts its message, which becomes the
            // string "null" when absent.
            if(exception is SocketTimeoutException){
                onJobError("网络超时")
            }else{
                onJobError(exception.message.toString())
            }
        }
    } + Dispatchers.IO

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + handler

    val errorMessageLiveData by lazy {
        MutableLiveData<String>()
    }
    val messageLiveData  by lazy {
        MutableLiveData<String>()
    }
    val loadingLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * What was launched in this scope stops with the view model.
     */
    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    open fun onJobError(msg: String) {
        // postValue is needed because errors arrive on IO threads, not on the main thread.
        messageLiveData.postValue(msg)
        loadingLiveData.postValue(false)
    }
}
