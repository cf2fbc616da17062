/*
 * Holds one row's data binding. bindData sets a single variable and then runs
 * executePendingBindings, so the row shows the new item at once, before the next frame.
 */
package com.allalia.splice.recycler

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    val convertView: View get() = itemView

    fun bindData(varId: Int, item: Any?) {
        binding.setVariable(varId, item)
        binding.executePendingBindings()
    }
}
