/*
 * Lists the files in the app-specific external movies directory as a two-column grid, and opens
 * the thumbnail screen for any path containing .mp4. Loading starts once read-storage permission
 * is granted, either directly or through the grant callback. The view model's LiveData then
 * replaces the adapter's items. An empty result or a denied permission shows a hint text instead.
 */
package com.allalia.splice.ui.explore

import android.Manifest
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ext.show
import com.allalia.splice.recycler.GridItemDecoration
import com.allalia.splice.recycler.RecyclerAdapter
import com.allalia.splice.recycler.deployAdapter
import com.allalia.splice.ui.home.HomeRepository
import kotlinx.android.synthetic.main.fragment_explore.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExploreFragment : BaseFragment() {

    private val repository: HomeRepository by inject()

    private val model: ExploreViewModel by viewModel()

    /**
     * Set in initialView; the LiveData observer writes into it, so it must exist before a list is
     * delivered.
     */
    private lateinit var adapter: RecyclerAdapter<String>

    override fun initialView() {
        initialData()
        recyclerView.addItemDecoration(
            GridItemDecoration(
                resources.getDimensionPixelSize(R.dimen.interval),
                2
            )
        )
        adapter = recyclerView.deployAdapter(R.layout.item_video_thum, 9) {
            setLayoutManager(GridLayoutManager(context, 2))
            onItemClick { _, path, _ ->
                if (path.contains(".mp4")) {
                    findNavController().navigate(
                        R.id.action_exploreFragment_to_thumFragment,
                        bundleOf("path" to path)
                    )
                } else toast("非视频文件...")
            }
        }
    }

    private fun initialData() {
        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
            model.obtainVideoThums()
        }
    }

    override fun permissionDeniedCallback(requestCode: Int, perms: MutableList<String>) {
        // Reuses the empty-result hint view for the denial message.
        hitTextView.text = "未获得文件读取权限..."
        hitTextView.show()
    }

    override fun permissionGrantedCallback(requestCode: Int, perms: MutableList<String>) {
        model.obtainVideoThums()
    }

    override fun initialSubscribe() {
        model.videosLiveData.observe(viewLifecycleOwner, Observer {
            // On an empty list the previous items stay and only the hint is shown.
            if (it.isNotEmpty()) {
                adapter.dataList.clear()
                adapter.dataList.addAll(it)
                adapter.notifyDataSetChanged()
            } else hitTextView.show()
        })
    }

    override fun getLayout(): Int = R.layout.fragment_explore

}
