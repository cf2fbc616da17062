/*
 * Holds one splash page's background drawable and its title, subtitle and button text.
 */
package com.allalia.splice.entity

import androidx.annotation.DrawableRes

data class SplashData(
    @DrawableRes val bgRes: Int,
    val title: String,
    val subTitle: String,
    val buttonText: String
)
