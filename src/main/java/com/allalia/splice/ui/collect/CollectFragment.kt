/*
 * Shows the saved collection in a two-column grid, opens the video screen for a tapped item and
 * lets the user wipe the whole collection. initialView asks the view model to load and builds the
 * list. initialSubscribe fills the adapter from collects. The hint text shows whenever the list is
 * empty or has been cleared.
 */
package com.allalia.splice.ui.collect

import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.constant.COLLECTION
import com.allalia.splice.entity.ItemData
import com.allalia.splice.recycler.GridItemDecoration
import com.allalia.splice.recycler.RecyclerAdapter
import com.allalia.splice.recycler.deployAdapter

import io.paperdb.Paper

import org.koin.androidx.viewmodel.ext.android.viewModel

class CollectFragment : BaseFragment() {

    private val model: CollectViewModel by viewModel()

    override fun getLayout(): Int = R.layout.collect_fragment

    private lateinit var adapter: RecyclerAdapter<ItemData>

    override fun initialView() {
        // The load posts its result, and LiveData keeps it, so the observer still receives it if
        // it registers afterwards.
        model.obtainCollect()
        // Spacing uses the interval dimension across 2 columns, matching the grid's span count.
        val decoration = GridItemDecoration(
            resources.getDimensionPixelSize(R.dimen.interval),
            2
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .deployAdapter(R.layout.item_vertical, 5) {
                setLayoutManager(GridLayoutManager(context, 2))
                onItemClick { _, data, _ ->
                    findNavController()
                        .navigate(
                            R.id.action_collectFragment_to_videoFragment,
                            bundleOf("pid" to data.pid)
                        )
                }
            }
        requireView().findViewById<FloatingActionButton>(R.id.clearFlaButton)
            .setOnClickListener {
                // Deleting the stored key and emptying the adapter keep storage and screen in step
                // without a reload.
                Paper.book().delete(COLLECTION)
                adapter.dataList.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.hitTextView)
                    .visibility = View.VISIBLE
            }
    }

    override fun initialSubscribe() {
        model.collects.observe(viewLifecycleOwner, Observer {
            if (it.isEmpty())
                requireView().findViewById<TextView>(R.id.hitTextView).visibility =
                    View.VISIBLE
            else {
                requireView().findViewById<TextView>(R.id.hitTextView).visibility =
                    View.GONE
                // Rows are replaced, not appended, so a repeated delivery shows no duplicates.
                adapter.dataList.clear()
                adapter.dataList.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
    }
}
