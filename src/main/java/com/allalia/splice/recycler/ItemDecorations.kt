package com.allalia.splice.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of space between the cells of a grid with spanCount columns.
 */
class GridItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % spanCount
        outRect.left = space * (spanCount - column) / spanCount
        outRect.right = space * (column + 1) / spanCount
        outRect.bottom = space
    }
}

/**
 * space below each row, and above the first n rows.
 */
class SpacesItemDecoration(private val space: Int, private val n: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
        if (parent.getChildAdapterPosition(view) < n) outRect.top = space
    }
}
