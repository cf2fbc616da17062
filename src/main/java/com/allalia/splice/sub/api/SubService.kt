/*
 * Retrofit declarations for the user backend. Each call is a suspend function that returns
 * SubResult. POST calls send form fields and GET calls send query parameters. The UserInfo token
 * identifies the user for userInfo, pay and feedback.
 */
package com.allalia.splice.sub.api

import com.allalia.splice.sub.eneity.AmountData
import com.allalia.splice.sub.eneity.SubResult
import com.allalia.splice.sub.eneity.UserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Sign-in, user info, goods, payment and feedback.
 */
interface SubService {
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(@Field("name") name: String): SubResult<UserInfo>

    @GET("user/info")
    suspend fun userInfo(@Query("token") token: String): SubResult<UserInfo>

    @GET("goods")
    suspend fun goods(): SubResult<List<AmountData>>

    @FormUrlEncoded
    @POST("pay")
    suspend fun pay(
        @Field("token") token: String,
        @Field("channel") channel: Int,
        @Field("goods_id") goodsId: Int
    ): SubResult<String>

    @FormUrlEncoded
    @POST("feedback")
    suspend fun feedback(@Field("token") token: String, @Field("content") content: String): SubResult<String>
}
