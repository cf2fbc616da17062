/*
 * Plays the video named by the "path" argument in a loop and, on export, has ReverseViewModel
 * reverse it while a progress dialog is shown. The view model's LiveData drives the dialog's
 * progress and completion message, and a new path from dubedPath is stored in HomeRepository and
 * then played in place of the old clip. The single player is created lazily, paused and resumed
 * with the fragment, and released in onDestroy.
 */
package com.allalia.splice.ui.reverse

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
import java.io.File
import kotlinx.android.synthetic.main.reverse_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ReverseFragment : BaseFragment() {

    /**
     * Read once on first access; a missing argument gives an empty string.
     */
    private val path: String by lazy { arguments?.getString("path") ?: "" }
    private val model: ReverseViewModel by lazy { getViewModel<ReverseViewModel>() }
    private val repository: HomeRepository by inject()
    /**
     * Created on first use in initialView and kept until onDestroy, so later calls to
     * initialPlayer reuse this instance.
     */
    private val player: SimpleExoPlayer by lazy { ExoPlayerFactory.newSimpleInstance(context) }

    override fun getLayout(): Int = R.layout.reverse_fragment

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "hotsx")
        )
    }

    private val dialog: ProgressDialog by lazy { ProgressDialog("视频处理中...") }

    override fun initialView() {
        // A negative timeout keeps the controls on screen instead of hiding them.
        playerControlView.setShowTimeoutMs(-1)
        playerControlView.setPlayer(player)
        initialPlayer(path)
        backText.setOnClickListener {
            findNavController().navigateUp()
        }
        exportText.setOnClickListener {
            checkVip {
                // stop(true) also resets the player and drops its source, so playback only resumes
                // when dubedPath delivers the reversed file.
                player.stop(true)
                dialog.show(childFragmentManager, null)
                model.reverseVideo(path)
            }
        }
    }

    private fun initialPlayer(videoPath: String) {
        val source = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(File(videoPath)))
        // LoopingMediaSource repeats the clip without end; calling this again re-prepares the same
        // player with the new source.
        player.prepare(LoopingMediaSource(source))
        player.setVideoTextureView(textureView)
        player.playWhenReady = true
    }

    override fun initialSubscribe() {
        // Bound to viewLifecycleOwner, so these observers are removed when the view is destroyed.
        model.progressLiveData.observe(viewLifecycleOwner, Observer(dialog::setProgress))
        model.completeLiveData.observe(viewLifecycleOwner, Observer(dialog::completeLoading))
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            repository.setCurrentPath(it)
            initialPlayer(it)
        })
    }

    override fun onPause() {
        player.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        player.playWhenReady = true
        super.onResume()
    }

    /**
     * Released here rather than with the view, matching the player's fragment-wide lifetime.
     */
    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

}
