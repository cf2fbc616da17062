package com.allalia.splice.sub.eneity

data class UserInfo(val name: String, val token: String, val vip: Boolean)

/**
 * The backend's answer: code SUCCESS_CODE with data, or msg.
 */
data class SubResult<T>(val code: Int, val data: T?, val msg: String)
