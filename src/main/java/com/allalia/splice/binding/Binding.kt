/*
 * Data-binding adapters let layout XML attributes set an image resource or bitmap, a parsed text
 * colour, a start drawable, a Glide-loaded video thumbnail, and text visibility.
 */
package com.allalia.splice.binding

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.allalia.splice.ext.hide
import com.allalia.splice.ext.show

@BindingAdapter("app:image_src")
fun setImageSrc(imageView: ImageView, @DrawableRes imageRes: Int) {
    imageView.setImageResource(imageRes)
}

@BindingAdapter("app:info_textColor")
fun setTextColor(textView: TextView, color: String) {
    // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException on
    // text it cannot parse.
    textView.setTextColor(Color.parseColor(color))
}

@BindingAdapter("app:drawable_start")
fun setTextDrawableStart(textView: TextView, @DrawableRes imageRes: Int) {
    val drawable = textView.context.getDrawable(imageRes)?.apply {
        // Bounds must be set here because setCompoundDrawablesRelative draws with the drawable's
        // current bounds, unlike the WithIntrinsicBounds variant.
        setBounds(0, 0, minimumWidth, minimumHeight)
    }
    textView.setCompoundDrawablesRelative(drawable, null, null, null)
}

@BindingAdapter("app:image_bitmap")
fun setImageBitmap(imageView: ImageView, bitmap: Bitmap) {
    imageView.setImageBitmap(bitmap)
}

@BindingAdapter("app:video_path")
fun setVideoThum(imageView: ImageView, path: String) {
    // Glide loads the path asynchronously and scales the result to fit inside the view without
    // cropping.
    Glide.with(imageView)
        .load(path)
        .centerInside()
        .into(imageView)
}

@BindingAdapter("app:show_info")
fun setTextShow(textView: TextView, isShow: Boolean) {
    if (isShow) textView.show() else textView.hide()
}
