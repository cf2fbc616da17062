/*
 * Previews a local video on a looping player while a seek bar changes its playback speed, and on
 * export hands the chosen speed to the view model for re-encoding. The seek bar drives both the
 * on-screen label and the player's speed through toOneFloat. The view model then reports progress,
 * a completion message and the new file path, and that path becomes the new preview source.
 */
package com.allalia.splice.ui.speed

import android.net.Uri
import android.view.TextureView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Locale

class SpeedFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.speed_fragment
    private val path: String by lazy { arguments?.getString("path") ?: "" }
    private val model by viewModel<SpeedViewModel>()
    private val repository by inject<HomeRepository>()
    /**
     * One player serves the whole fragment: it is prepared again for each new source and released
     * only in onDestroy.
     */
    private val player by lazy { ExoPlayerFactory.newSimpleInstance(context) }
    private val dataSourceFactory by lazy {
        DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "hotsx")
        )
    }
    private val dialog by lazy { ProgressDialog("视频处理中...") }

    override fun initialView() {
        // A negative timeout keeps the controls on screen instead of hiding them after a period of
        // inactivity.
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).showTimeoutMs = -1
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).player = player
        initialPlayer(path)
        requireView().findViewById<TextView>(R.id.backText).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.exportText).setOnClickListener {
            val seekBar = requireView().findViewById<AppCompatSeekBar>(R.id.spinSeekBar)
            // Progress 100 maps to speed 1.0, so there is no speed change to apply and the export
            // is refused.
            if (seekBar.progress == 100) {
                toast("未加速或减速")
                return@setOnClickListener
            }
            checkVip {
                // Playback stops while the file is processed; the preview is prepared again only
                // when dubedPath delivers the new file.
                player.stop()
                dialog.show(childFragmentManager, null)
                val spinBar = requireView().findViewById<AppCompatSeekBar>(R.id.spinSeekBar)
                // The speed string is parsed back to a float; for example, progress 150 gives
                // "1.5" and then 1.5f.
                model.speedVideo(path, spinBar.progress.toOneFloat().toFloat())
            }
        }
        requireView().findViewById<AppCompatSeekBar>(R.id.spinSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    val progressFloat = progress.toOneFloat()
                    requireView().findViewById<TextView>(R.id.spinText).text = progressFloat
                    // The preview plays at the chosen speed at once, so the effect can be checked
                    // before exporting.
                    player.playbackParameters = PlaybackParameters(progressFloat.toFloat())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
    }

    /**
     * Can run more than once: preparing with a new looping source replaces the old one on the same
     * player, and the texture view is set again each time.
     */
    private fun initialPlayer(videoPath: String) {
        val source = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(File(videoPath)))
        player.prepare(LoopingMediaSource(source))
        player.setVideoTextureView(requireView().findViewById<TextureView>(R.id.textureView))
        player.playWhenReady = true
    }

    override fun initialSubscribe() {
        model.progressLiveData.observe(viewLifecycleOwner, Observer {
            dialog.setProgress(it)
        })
        model.completeLiveData.observe(viewLifecycleOwner, Observer {
            dialog.completeLoading(it)
        })
        // A successful export becomes the repository's current path and replaces the preview, so
        // the result is what plays next.
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            repository.setCurrentPath(it)
            initialPlayer(it)
        })
    }

    override fun onPause() {
        // Pausing only stops playback; the prepared source is kept, so onResume continues from the
        // same position.
        player.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        player.playWhenReady = true
        super.onResume()
    }

    override fun onDestroy() {
        // The player is released together with the fragment and cannot be prepared again after
        // this call.
        player.release()
        super.onDestroy()
    }

    // Formatted with a fixed locale so the result can always be parsed back as a float
    fun Int.toOneFloat(): String {
        // Two linear ranges meet at progress 100 = 1.0: 0 gives 0.5, 60 gives 0.8, 150 gives 1.5
        // and 200 gives 2.0. Results are rounded to one decimal, so neighbouring progress values
        // can share a speed.
        return when {
            this <= 100 -> {
                // 0.5 - 1.0
                String.format(Locale.US, "%.1f", this * 0.005 + 0.5)
            }
            else -> {
                // Above 100, each step adds 0.01, twice the 0.005 per step of the lower range.
                String.format(Locale.US, "%.1f", (this - 100) / 100f + 1.0)
            }
        }
    }
}
