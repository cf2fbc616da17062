package com.allalia.splice.sub.ui.pay

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.constant.SUCCESS_CODE
import com.allalia.splice.sub.USER
import com.allalia.splice.sub.api.SubService
import com.allalia.splice.sub.eneity.AmountData
import com.allalia.splice.sub.eneity.UserInfo
import io.paperdb.Paper
import kotlinx.coroutines.launch

class PayViewModel(private val service: SubService) : BaseViewModel() {

    val goodsLiveData = MutableLiveData<List<AmountData>>()
    val dialogLiveData = MutableLiveData<String>()

    fun getGoods() = viewModelScope.launch(handler) {
        val result = service.goods()
        if (result.code == SUCCESS_CODE) goodsLiveData.postValue(result.data ?: listOf())
        else messageLiveData.postValue(result.msg)
    }

    /**
     * channel 1 is WeChat, 2 Alipay. The activity is what a payment SDK opens its sheet on; the
     * backend answers the order, and only a paid order reloads the user's VIP state.
     */
    fun pay(channel: Int, goodsId: Int, activity: Activity?) = viewModelScope.launch(handler) {
        val user = Paper.book().read<UserInfo>(USER)
        if (user == null) {
            messageLiveData.postValue("请先登录...")
            return@launch
        }
        val result = service.pay(user.token, channel, goodsId)
        if (result.code == SUCCESS_CODE) {
            service.userInfo(user.token).data?.let { Paper.book().write(USER, it) }
        }
        dialogLiveData.postValue(result.msg)
    }
}
