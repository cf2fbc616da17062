/*
 * Binds SelectedItem rows to a grid and keeps the picked adapter positions in selectedItems, in
 * the order they were picked. It implements DragSelectReceiver, so a drag-select touch listener
 * can ask whether an index is picked and set it either way. Taps go to onItemClick and long
 * presses go to onItemLongClick. setSelected updates the list, the item's flag and its pick
 * number, renumbers the picks after a removal, and then calls onSelectedChanged.
 */
package com.allalia.splice.ui.course

import android.util.Log
import android.view.View
import com.afollestad.dragselectrecyclerview.DragSelectReceiver
import com.allalia.splice.recycler.RecyclerAdapter
import com.allalia.splice.recycler.RecyclerViewHolder

class CourseAdapter(layout: Int, private val varId: Int, list: MutableList<SelectedItem>,
                    private var onItemClick: ((View, SelectedItem, Int) -> Unit)? = null
) : RecyclerAdapter<SelectedItem>(layout, list), DragSelectReceiver {

    /**
     * These are adapter positions, not paths, and a position's place in this list plus one is its
     * pick number.
     */
    val selectedItems = ArrayList<Int>()

    override fun convert(holder: RecyclerViewHolder, item: SelectedItem, position: Int) {
        holder.bindData(varId, item)
        holder.convertView.setOnClickListener {
            // The position is captured when the row is bound, and the same position is passed on
            // to the callback.
            onItemClick?.invoke(it, item, position)
        }
        holder.convertView.setOnLongClickListener {
            onItemLongClick?.invoke(position)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    /**
     * A long press hands its position on, to start drag selection there.
     */
    var onItemLongClick: ((Int) -> Unit)? = null

    /**
     * Told after each drag selection change, so the picks' count can be shown.
     */
    var onSelectedChanged: (() -> Unit)? = null

    fun setOnItemClickListener(onItemClick: (View, SelectedItem, Int) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun isSelected(index: Int): Boolean {
        return selectedItems.contains(index)
    }

    override fun setSelected(index: Int, selected: Boolean) {
        // The contains check keeps a position from being added twice when a drag passes over it
        // again; a new pick is numbered by the count, so the third pick gets 3.
        if (selected && !selectedItems.contains(index)) {
            selectedItems.add(index)
            // A position past the end of the list is recorded but no item is touched.
            if (dataList.lastIndex >= index) {
                dataList[index].isSelected = true
                dataList[index].seletedIndex = selectedItems.size
                notifyItemChanged(index)
            }
        } else if (!selected) {
            // On a list of Int this removes the position by value, not the entry at that index.
            selectedItems.remove(index)
            if (dataList.lastIndex >= index) {
                dataList[index].isSelected = false
                dataList[index].seletedIndex = 0
                notifyItemChanged(index)
            }
            // For example, picks [5, 2, 7] with 2 dropped become [5, 7], numbered 1 and 2.
            renumberPicks()
        }
        Log.v("selected", "$index---$selected")
        onSelectedChanged?.invoke()
    }

    /**
     * Numbers the picks 1..n in pick order, so dropping a pick moves the later ones up a number.
     */
    fun renumberPicks() {
        // getOrNull skips positions beyond the list, but notifyItemChanged is still sent for each
        // one.
        selectedItems.forEachIndexed { n, p -> dataList.getOrNull(p)?.seletedIndex = n + 1; notifyItemChanged(p) }
    }

    override fun isIndexSelectable(index: Int): Boolean {
        // Every index accepts drag selection.
        return true
    }
}
