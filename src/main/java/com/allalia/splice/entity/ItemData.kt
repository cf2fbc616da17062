/*
 * Describes one item: a title, an optional subtitle, a drawable, a rating defaulting to 5, an id
 * and a URL.
 */
package com.allalia.splice.entity

import androidx.annotation.DrawableRes
import com.allalia.splice.constant.EMPTY

data class ItemData(
    val title: String,
    val subTitle: String = EMPTY,
    @DrawableRes var imageRes: Int = 0,
    val rating: Float = 5.0f,
    val pid: String = "",
    val url: String = ""
)
