package com.allalia.splice.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Sets up a RecyclerView in one block: its layout manager, a row click and extra work per row.
 */
class AdapterDeployer<T> {
    internal var layoutManager: RecyclerView.LayoutManager? = null
    internal var itemClick: ((View, T, Int) -> Unit)? = null
    internal var convert: ((RecyclerViewHolder, T, Int) -> Unit)? = null

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        this.layoutManager = layoutManager
    }

    fun onItemClick(click: (View, T, Int) -> Unit) {
        itemClick = click
    }

    fun onConvert(convert: (RecyclerViewHolder, T, Int) -> Unit) {
        this.convert = convert
    }
}

/**
 * Binds each item under varId, then runs the click and convert that the block gave; returns the
 * adapter it sets.
 */
fun <T> RecyclerView.deployAdapter(
    layout: Int,
    varId: Int,
    block: AdapterDeployer<T>.() -> Unit
): RecyclerAdapter<T> {
    val deployer = AdapterDeployer<T>().apply(block)
    val adapter = object : RecyclerAdapter<T>(layout, mutableListOf()) {
        override fun convert(holder: RecyclerViewHolder, item: T, position: Int) {
            holder.bindData(varId, item)
            holder.convertView.setOnClickListener { deployer.itemClick?.invoke(it, item, position) }
            deployer.convert?.invoke(holder, item, position)
        }
    }
    layoutManager = deployer.layoutManager ?: layoutManager
    this.adapter = adapter
    return adapter
}
