/*
 * Previews a video file from the fragment arguments in a looping player and lets the user export
 * it as a GIF through GifViewModel. Tapping export runs a block through checkVip, which stops
 * playback, shows a progress dialog and passes the path to model.obtainGif. The model's progress
 * and completion LiveData then update that dialog. When dubedPath emits, the preview is prepared
 * again. The player pauses and resumes with the fragment and is released in onDestroy.
 */
package com.allalia.splice.ui.gif

import android.net.Uri
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import java.io.File
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class GifFragment : BaseFragment() {

    private val path by lazy { arguments?.getString("path") ?: "" }
    private val model: GifViewModel by viewModel()
    private val repository: HomeRepository by inject()
    private val player by lazy { ExoPlayerFactory.newSimpleInstance(context) }
    private val dataSourceFactory: DefaultDataSourceFactory by lazy { DefaultDataSourceFactory(context, Util.getUserAgent(context, "hotsx")) }
    private val dialog: ProgressDialog by lazy { ProgressDialog("视频处理中...") }
    override fun getLayout(): Int = R.layout.gif_fragment

    override fun initialView() {

        val playerControlView = requireView().findViewById<PlayerControlView>(R.id.playerControlView)
        // A negative timeout keeps the controls visible all the time instead of hiding them after
        // inactivity.
        playerControlView.setShowTimeoutMs(-1)
        playerControlView.setPlayer(player)
        initialPlayer(path)
        requireView().findViewById<TextView>(R.id.backText).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.exportText).setOnClickListener {
            checkVip{
                // In ExoPlayer 2, stop() puts the player back in the idle state, so the preview
                // stays stopped until initialPlayer prepares a source again.
                player.stop()
                dialog.show(childFragmentManager, null)
                model.obtainGif(path)
            }
        }
    }

    /**
     * Each call prepares the same player with a new looping source built from the file Uri,
     * replacing whatever was loaded, then binds the texture view and starts playback.
     */
    private fun initialPlayer(videoPath:String) {
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(videoPath)))
        player.prepare(LoopingMediaSource(videoSource))
        player.setVideoTextureView(requireView().findViewById(R.id.textureView))
        player.setPlayWhenReady(true)
    }

    override fun initialSubscribe() {
        // Bound to viewLifecycleOwner, so updates reach the dialog only while this fragment's view
        // exists; each emitted value is passed straight to setProgress.
        model.progressLiveData.observe(viewLifecycleOwner, Observer {
            dialog.setProgress(it)
        })
        model.completeLiveData.observe(viewLifecycleOwner, Observer {
            dialog.completeLoading(it)
        })
        // This re-prepares the player from the argument path, which is needed after the stop() in
        // the export handler.
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            initialPlayer(path)
        })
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
        // The player is a lazy val, so this releases the single instance that was created on its
        // first use.
        player.release()
        super.onDestroy()
    }
}
