/*
 * Shows the videos from the camera folder in a two-column grid and lets the user pick some of them
 * to splice. Loading starts only when both storage permissions are held, either at view setup or
 * in the grant callback. Each list the view model posts rebuilds the grid with a fresh adapter.
 * Both taps and drag selection edit the adapter's selectedItems. The floating button appears at
 * two or more picks and navigates with the picked paths in pick order.
 */
package com.allalia.splice.ui.course

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ext.show
import com.allalia.splice.recycler.GridItemDecoration
import kotlinx.android.synthetic.main.fragment_course.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import pub.devrel.easypermissions.EasyPermissions

class CourseFragment : BaseFragment() {

    /**
     * The view model is created on first use.
     */
    private val model by lazy {
        getViewModel<CourseViewModel>()
    }

    override fun getLayout() = R.layout.fragment_course

    override fun initialView() {
        // context!! throws if the fragment is not attached.
        if (EasyPermissions.hasPermissions(context!!, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))
            model.obtainVideoThums()
        else
            EasyPermissions.requestPermissions(this, "需要文件权限...", 0, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // The button's working handler is set in initialRecyclerView once the videos arrive.
        spliceFlab.setOnClickListener {

        }
    }

    override fun permissionGrantedCallback(requestCode: Int, perms: MutableList<String>) {
        // Only request code 0 matches the request above, and both permissions must be in the
        // granted list.
        if (requestCode == 0 && perms.containsAll(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)))
            model.obtainVideoThums()
    }

    override fun permissionDeniedCallback(requestCode: Int, perms: MutableList<String>) {
        hitTextView.text = "未获得文件读写权限..."
        hitTextView.show()
    }

    override fun initialSubscribe() {
        // Each emission wraps every path in an unpicked SelectedItem, so earlier picks are
        // dropped.
        model.videosLiveData.observe(viewLifecycleOwner, Observer { list ->
            initialRecyclerView(list.map { SelectedItem(it) })
        })
    }

    private fun initialRecyclerView(paths: List<SelectedItem>) {
        // The value 6 is the binding variable id that is handed to bindData.
        val adapter = CourseAdapter(R.layout.item_seletc_video, 6, paths.toMutableList())
        // A tap toggles the item; seletedIndex records pick order, so the second pick shows 2, and
        // dropping a pick moves the later ones up a number.
        adapter.setOnItemClickListener { view, item, i ->
            if (item.isSelected) {
                adapter.dataList[i].isSelected = false
                // This removes the value i from selectedItems, not the entry at index i.
                adapter.selectedItems.remove(i)
                adapter.notifyItemChanged(i)
                // Renumbering closes the gap that the removed pick leaves.
                adapter.renumberPicks()
            } else {
                // Taps cap the picks at four, so a fifth tap only shows a toast.
                if (adapter.selectedItems.size >= 4) {
                    toast("所选视频不超过4个...")
                    return@setOnItemClickListener
                }
                adapter.dataList[i].isSelected = true
                adapter.selectedItems.add(i)
                // With two picks already, this one is numbered 3.
                adapter.dataList[i].seletedIndex = adapter.selectedItems.size
                adapter.notifyItemChanged(i)
            }
            showSpliceFlab(adapter)
        }
        // Drag changes refresh the button as well, not only taps.
        adapter.onSelectedChanged = { showSpliceFlab(adapter) }
        recyclerView.layoutManager = StaggeredGridLayoutManager(2,
            StaggeredGridLayoutManager.VERTICAL)
        // A view gets its spacing once, though the cached list and a fresh scan both arrive.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(GridItemDecoration(resources.getDimensionPixelSize(R.dimen.interval), 2))
        recyclerView.adapter = adapter
        // Dragging after a long press selects through CourseAdapter.
        val dragSelect = DragSelectTouchListener.create(requireContext(), adapter)
        recyclerView.addOnItemTouchListener(dragSelect)
        // A long press turns on drag selection, starting from that position.
        adapter.onItemLongClick = { dragSelect.setIsActive(true, it) }
        spliceFlab.setOnClickListener {
            // One pick or none only shows a toast; otherwise the paths are read through the
            // positions in pick order.
            if (adapter.selectedItems.size > 1) {
                findNavController().navigate(R.id.action_courseFragment_to_spliceFragment, bundleOf(
                    "paths" to adapter.selectedItems.map { adapter.dataList[it].path  }
                ))
            } else {
                toast("未选中视频超过一个视频...")
            }
        }
    }

    private fun showSpliceFlab(adapter: CourseAdapter) {
        // This uses the same two-pick threshold as the button's click check.
        if (adapter.selectedItems.size < 2) {
            spliceFlab.hide()
        } else {
            spliceFlab.show()
        }
    }
}
