/*
 * Plays the video file named by the "path" argument on a texture view, looping with no end and
 * with a control bar that never hides. The player is created lazily on its first use in
 * initialView. It pauses and resumes with the fragment and is released in onDestroy.
 */
package com.allalia.splice.ui.explore

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import java.io.File

class ThumFragment : BaseFragment() {

    private val path by lazy { arguments?.getString("path") ?: "" }
    private val player by lazy { ExoPlayerFactory.newSimpleInstance(context) }
    private val dataSourceFactory: DefaultDataSourceFactory by lazy { DefaultDataSourceFactory(context, Util.getUserAgent(context, "hotsx")) }

    override fun getLayout(): Int = R.layout.fragment_thum

    override fun initialView() {
        val playerControlView = requireView().findViewById<PlayerControlView>(R.id.playerControlView)
        // A negative timeout keeps the control bar on screen instead of hiding it after a period
        // of no input.
        playerControlView.setShowTimeoutMs(-1)
        playerControlView.setPlayer(player)
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(path)))
        // LoopingMediaSource with no count argument restarts the file each time it reaches its
        // end, with no limit on repeats.
        player.prepare(LoopingMediaSource(videoSource))
        player.setVideoTextureView(requireView().findViewById(R.id.textureView))
        player.setPlayWhenReady(true)
    }

    override fun onPause() {
        player.setPlayWhenReady(false)
        super.onPause()
    }

    override fun onResume() {
        player.setPlayWhenReady(true)
        super.onResume()
    }

    override fun onDestroy() {
        // Releasing in onDestroy frees the decoders and playback thread held by the player, since
        // no later callback here uses it.
        player.release()
        super.onDestroy()
    }
}
