package com.allalia.splice.api

import com.allalia.splice.entity.VideoData
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoService {
    /**
     * code SUCCESS_CODE: data holds the video's address; otherwise msg says why.
     */
    @GET("video")
    suspend fun obtainVideo(@Query("pid") pid: String): VideoData
}
