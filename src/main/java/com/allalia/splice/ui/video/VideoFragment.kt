/*
 * Fetches a video URL for a pid through VideoViewModel and plays it in an ExoPlayer bound to a
 * control view and a texture view. initialView binds the player and starts the fetch. The URL
 * observer then prepares and starts playback, and only then installs the collect click, so
 * collecting cannot happen before a URL is known. Messages from the model appear both in
 * messageText and as a toast.
 */
package com.allalia.splice.ui.video

import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.constant.PID
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Plays the video of the "pid" argument and adds it to the collection.
 */
class VideoFragment : BaseFragment() {

    private val model: VideoViewModel by viewModel()
    /**
     * With no arguments the pid is empty, and that empty pid is still passed to obtainVideo.
     */
    private val pid by lazy { arguments?.getString(PID) ?: "" }
    private val player by lazy { ExoPlayerFactory.newSimpleInstance(context) }
    private val dataSourceFactory by lazy { DefaultDataSourceFactory(context, Util.getUserAgent(context, "hotsx")) }

    override fun getLayout(): Int = R.layout.video_fragment

    override fun initialView() {
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).player = player
        player.setVideoTextureView(requireView().findViewById(R.id.textureView))
        model.obtainVideo(pid)
    }

    override fun initialSubscribe() {
        model.videoUrlLiveData.observe(viewLifecycleOwner, Observer { url ->
            player.prepare(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)))
            player.playWhenReady = true
            requireView().findViewById<Button>(R.id.collectButton).setOnClickListener { model.collect(pid, url) }
        })
        model.messageLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.messageText).text = it
            it.toast()
        })
    }

    override fun onPause() {
        player.playWhenReady = false
        super.onPause()
    }

    override fun onDestroy() {
        // The lazy player lives as long as the fragment, so it is released here rather than with
        // the view.
        player.release()
        super.onDestroy()
    }
}
