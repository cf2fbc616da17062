/*
 * Plays a video clip on a loop and lets the user join more videos onto it, showing progress in a
 * dialog while SpliceViewModel does the work. On start it either plays the "path" argument or,
 * when that is blank and "paths" has entries, splices those at once. Videos picked in the Matisse
 * picker go after the current clip and are spliced. The view model's result becomes the new
 * current clip, enables export and is played. One shared player pauses in onPause, resumes in
 * onResume and is released in onDestroy.
 */
package com.allalia.splice.ui.splice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File
import kotlinx.android.synthetic.main.splice_fragment.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SpliceFragment : BaseFragment() {
    /**
     * Read once on first use; a missing argument gives an empty list, which skips the automatic
     * splice and keeps the result out of the repository in the observer below.
     */
    private val paths: ArrayList<String> by lazy {
        arguments?.getStringArrayList("paths") ?: arrayListOf()
    }

    private val model: SpliceViewModel by viewModel()

    private val repository: HomeRepository by inject()

    /**
     * Created on first use and reused for every clip: initialPlayer prepares this same instance
     * again each time.
     */
    private val player: SimpleExoPlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(context)
    }

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "hotsx")
        )
    }

    private val dialog: ProgressDialog by lazy { ProgressDialog("视频处理中...") }

    private lateinit var path: String
    private lateinit var previousPath: String

    override fun getLayout(): Int = R.layout.splice_fragment

    override fun initialView() {
        // A missing argument becomes an empty string, so the blank check below picks the splice
        // branch or does nothing.
        path = arguments?.getString("path") ?: ""
        previousPath = path
        with(requireView()) {
            // A negative timeout keeps the playback controls on screen at all times.
            playerControlView.setShowTimeoutMs(-1)
            playerControlView.player = player

            if (path.isNotBlank()) {
                initialPlayer(path)
            } else {
                if (paths.isNotEmpty()) {
                    // Export stays disabled until the automatic splice of the argument paths
                    // gives a result.
                    exportText.isEnabled = false
                    dialog.show(childFragmentManager, null)
                    //直接进行拼接操作
                    model.splice(paths)
                }
            }

            backText.setOnClickListener { findNavController().navigateUp() }

            chooseText.setOnClickListener {
                checkVip {
                    // Request code 0 is the branch onActivityResult handles, and at most 3 videos
                    // can be picked per round.
                    Matisse.from(this@SpliceFragment)
                        .choose(MimeType.ofVideo())
                        .imageEngine(GlideEngine())
                        .maxSelectable(3)
                        .theme(R.style.Matisse_Dark)
                        .forResult(0)
                }
            }

            exportText.setOnClickListener {
                // Publishes the clip on screen, the last splice's result if there is one, and plays
                // it again; previousPath keeps what was last published.
                previousPath = path
                repository.setCurrentPath(path)
                initialPlayer(path)
            }
        }
    }

    /**
     * The looping source repeats the file without end, and playback starts as soon as the player
     * is ready.
     */
    private fun initialPlayer(videoPath: String) {
        //initial player
        player.prepare(
            LoopingMediaSource(
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.fromFile(File(videoPath)))
            )
        )
        player.setVideoTextureView(requireView().textureView)
        player.playWhenReady = true
    }

    override fun initialSubscribe() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed while the
        // fragment lives on.
        model.progressLiveData.observe(viewLifecycleOwner, Observer { dialog.setProgress(it) })
        model.completeLiveData.observe(viewLifecycleOwner, Observer { dialog.completeLoading(it) })
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            // Only a splice started from the "paths" argument becomes the repository's current
            // path; a splice started from the picker is only played. Either way the result is the
            // clip that the next picks join and export publishes.
            if (paths.isNotEmpty()) {
                repository.setCurrentPath(it)
            }
            path = it
            requireView().exportText.isEnabled = true
            initialPlayer(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or any other result code leaves the current clip untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            0 -> {
                val picked = Matisse.obtainPathResult(data).apply {
                    // An empty pick returns before the player is stopped or the dialog is shown.
                    if (isEmpty()) return@onActivityResult
                }
                //开始拼接操作
                player.stop(true)
                dialog.show(childFragmentManager, null)
                // The current clip goes first, so the picks are appended after it: clip A with
                // picks B and C is spliced as A, B, C.
                picked.add(0, path)
                model.splice(picked)
            }
        }
    }

    override fun onPause() {
        // Playback pauses while the fragment is not visible, and onResume starts it again.
        player.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        player.playWhenReady = true
        super.onResume()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
