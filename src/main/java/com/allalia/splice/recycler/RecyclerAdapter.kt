/*
 * Base adapter whose rows are data-binding layouts. Every holder wraps a binding inflated from the
 * one layout id. onBindViewHolder passes the item at that position in dataList to convert, which
 * does nothing until a subclass overrides it.
 */
package com.allalia.splice.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates the data-binding layout for every row; subclasses bind the item in convert.
 */
open class RecyclerAdapter<T>(private val layout: Int, val dataList: MutableList<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecyclerViewHolder(
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), layout, parent, false)
    )

    /**
     * dataList is public and mutable. The adapter never notifies itself, so whoever changes the
     * list must call the notify methods.
     */
    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) =
        convert(holder, dataList[position], position)

    open fun convert(holder: RecyclerViewHolder, item: T, position: Int) {}
}
