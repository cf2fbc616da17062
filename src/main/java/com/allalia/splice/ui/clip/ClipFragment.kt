/*
 * Plays the video file named by the "path" argument on a looping ExoPlayer and lets the user pick
 * a start and end bound to clip from it. When the player first becomes ready, the fragment asks
 * ClipViewModel for thumbnail bitmaps. When they arrive it fills a horizontal strip and passes the
 * duration to ThumbnailView, whose scroll callback updates both bounds and seeks to each new
 * start. Saving passes through permission and checkVip callbacks, then asks the model to clip the
 * range. The progress dialog follows the model's progress and completion, and the clip result goes
 * to HomeRepository as the current path.
 */
package com.allalia.splice.ui.clip

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lansosdk.videoeditor.TextureRenderView
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import java.io.File
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

class ClipFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.clip_fragment

    private val model: ClipViewModel by viewModel()
    private val path: String by lazy {
        arguments?.getString("path") ?: ""
    }

    private val repository: HomeRepository by lazy {
        getKoin().get<HomeRepository>()
    }

    /**
     * Created on first access, which happens in initialPlayer, and released in onDestroy rather
     * than when the view is destroyed.
     */
    private val player: SimpleExoPlayer by lazy {
        ExoPlayerFactory.newSimpleInstance(context)
    }
    private val dataSourceFactory by lazy {
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "stuck"))
    }
    private val dialog: ProgressDialog by lazy { ProgressDialog("视频处理中...") }

    override fun initialView() {
        initialPlayer()
        requireView().findViewById<TextView>(R.id.backText).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    override fun initialSubscribe() {
        // The bitmaps only arrive after playerEvent calls initialData, so player.duration is known
        // by the time initialViewData runs.
        model.bitmaps.observe(viewLifecycleOwner, Observer {
            initialViewData(it)
        })
        model.progressLiveData.observe(viewLifecycleOwner, Observer {
            dialog.setProgress(it)
        })
        model.cutCompleteLiveData.observe(viewLifecycleOwner, Observer {
            dialog.completeLoading(it)
        })
        model.clipLiveData.observe(viewLifecycleOwner, Observer {
            // The model's clip result becomes the repository's current path, where other screens
            // sharing HomeRepository can read it.
            repository.setCurrentPath(it)
        })
    }

    /**
     * Bounds in milliseconds, kept in step with ThumbnailView's scroll callback; cutVideo compares
     * them against the full duration.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    private fun initialViewData(bitmapList: List<Bitmap>) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loadingBar).hide()
        // The bitmap list is copied into a mutable list before the adapter takes it.
        val adapter = ChooseRecyclerAdapter(R.layout.item_choose_view, 2, bitmapList.toMutableList())
        requireView().findViewById<RecyclerView>(R.id.bitmapRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.bitmapRecyclerView).adapter = adapter

        requireView().findViewById<ThumbnailView>(R.id.thumbnailView).run {
            setDuration(player.duration)
        }

        // The end bound starts at the full duration, so an untouched selection covers the whole
        // video.
        endTime = player.duration
        // Minutes and seconds come from integer division, and seconds are not zero-padded: for
        // 125000 ms the label reads "2:5".
        requireView().findViewById<TextView>(R.id.endTextView).text = "${endTime / 1000 / 60}:${endTime / 1000 % 60}"

        player.setVideoTextureView(requireView().findViewById<TextureRenderView>(R.id.textureRenderView))
        player.playWhenReady = true
        requireView().findViewById<ThumbnailView>(R.id.thumbnailView).run {
            setOnScrollBorderListener(object : ThumbnailView.OnScrollBorderListener {
                override fun onScrollBorder(start: Long, end: Long) {
                    // Only a changed start seeks the player, so dragging just the end bound leaves
                    // playback where it is.
                    if (start != startTime) {
                        player.seekTo(start)
                        startTime = start
                        requireView().findViewById<TextView>(R.id.startTextView).text = "${start / 1000 / 60}:${start / 1000 % 60}"
                    }
                    if (end != endTime) {
                        endTime = end
                        requireView().findViewById<TextView>(R.id.endTextView).text = "${end / 1000 / 60}:${end / 1000 % 60}"
                    }
                }

                override fun onScrollStateChange() {
                }
            })
        }
        requireView().findViewById<TextView>(R.id.saveVideoText).setOnClickListener {
            // cutVideo runs only if both the permission callback and the checkVip callback call
            // through.
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                checkVip {
                    cutVideo()
                }
            }
        }
    }

    internal fun cutVideo() {
        // Nothing to save when the whole video is still selected
        if (startTime == 0L && endTime == player.duration) {
            Toast.makeText(context, "未截取视频...", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog is shown before clipping starts, so progress and completion updates from the
        // observers land on a visible dialog.
        dialog.show(childFragmentManager, null)
        model.clipVideo(path, startTime, endTime)
    }

    private fun initialPlayer() {
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).run {
            showTimeoutMs = 3000
        }
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).run {
            player = this@ClipFragment.player
        }
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(path)))
        // Wrapping the source in LoopingMediaSource makes the preview replay without end while the
        // user adjusts the bounds.
        player.prepare(LoopingMediaSource(mediaSource))
        player.addListener(playerEvent)
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener already exists
     * when initialPlayer adds it. It removes itself at the first STATE_READY, so a seek's ready
     * state doesn't rebuild the thumbnails and reset the chosen end bound.
     */
    private val playerEvent = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                player.removeListener(this)
                model.initialData(path, player.duration)
            }
        }
    }

    /**
     * Playback pauses and resumes with the fragment, so the video doesn't keep playing in the
     * background.
     */
    override fun onPause() {
        player.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        player.playWhenReady = true
        super.onResume()
    }

    /**
     * Releasing here frees the player's decoders; after this the lazy player must not be used
     * again.
     */
    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
