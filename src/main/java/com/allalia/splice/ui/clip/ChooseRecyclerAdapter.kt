/*
 * Binds each Bitmap in the list by passing it to the holder's bindData under varId. The layout and
 * list are handed to RecyclerAdapter.
 */
package com.allalia.splice.ui.clip

import android.graphics.Bitmap
import com.allalia.splice.recycler.RecyclerAdapter
import com.allalia.splice.recycler.RecyclerViewHolder

class ChooseRecyclerAdapter(layout: Int,private val varId: Int, list: MutableList<Bitmap>) :
    RecyclerAdapter<Bitmap>(layout, list) {

    override fun convert(holder: RecyclerViewHolder, item: Bitmap, position: Int) {
        holder.bindData(varId,item)
    }
}
