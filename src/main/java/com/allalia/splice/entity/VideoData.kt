/*
 * Mirrors a response made of a status code, a string payload and a message.
 */
package com.allalia.splice.entity

data class VideoData(
    val code: Int,
    val data: String,
    val msg: String
)
