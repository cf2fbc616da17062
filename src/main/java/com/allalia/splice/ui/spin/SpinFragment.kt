/*
 * Shows a looping preview of a local video and lets the user pick a rotation angle with a seek
 * bar, turning only the preview view until export. Export passes the path and angle to
 * SpinViewModel. Its progress and completion LiveData drive the progress dialog. The output path
 * it publishes is stored in HomeRepository and loaded into the same player. Playback pauses and
 * resumes with the fragment, and the player is released on destroy.
 */
package com.allalia.splice.ui.spin

import android.net.Uri
import android.widget.SeekBar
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
import kotlinx.android.synthetic.main.spin_fragment.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SpinFragment : BaseFragment() {

    /**
     * Read once on first access; if the argument is absent, the value is an empty string rather
     * than null.
     */
    private val path by lazy { arguments?.getString("path") ?: "" }

    private val model: SpinViewModel by viewModel()

    private val repository: HomeRepository by inject()

    /**
     * Created lazily by the first initialPlayer call and reused for every later source, including
     * the exported file, until onDestroy releases it.
     */
    private val player: SimpleExoPlayer by lazy { ExoPlayerFactory.newSimpleInstance(context) }

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "hotsx")
        )
    }

    private val dialog: ProgressDialog by lazy { ProgressDialog("\u89c6\u9891\u5904\u7406\u4e2d...") }

    override fun initialView() {
        initialPlayer(path)
        spinSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label shows 360 minus the progress, while the view turns by the progress
                // itself. For example, progress 90 gives a label of 270° and a 90-degree view
                // rotation; the file itself is untouched until export.
                spinText.text = "${360 - progress}°"
                textureView.rotation = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        exportText.setOnClickListener {
            // Progress 0 and 360 are both rejected because either leaves the frame orientation
            // unchanged.
            if (spinSeekBar.progress <= 0 || spinSeekBar.progress >= 360) {
                toast("\u65cb\u8f6c\u6ca1\u6709\u6548\u679c...")
                return@setOnClickListener
            }
            checkVip {
                // Stopping with reset clears the preview's current source before processing;
                // playback returns when initialPlayer loads the output path.
                player.stop(true)
                dialog.show(childFragmentManager,null)
                // The raw seek bar progress is passed as the angle, not the value shown in the
                // label.
                model.spinVideo(path,spinSeekBar.progress)
            }
        }
        backText.setOnClickListener { findNavController().navigateUp() }
    }

    private fun initialPlayer(videoPath: String) {
        val videoSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(videoPath)))
        // Wrapping the source in LoopingMediaSource makes the preview repeat; calling this again
        // replaces the previous source on the same player.
        player.prepare(LoopingMediaSource(videoSource))
        player.setVideoTextureView(textureView)
        player.playWhenReady = true
    }

    override fun initialSubscribe() {
        model.progressLiveData.observe(viewLifecycleOwner, Observer {
            dialog.setProgress(it)
        })
        model.completeLiveData.observe(viewLifecycleOwner, Observer {
            dialog.completeLoading(it)
        })
        // Records the output as the current path in the repository, then switches the preview to
        // the rotated file.
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            repository.setCurrentPath(it)
            initialPlayer(it)
        })
    }

    /**
     * Only playWhenReady is cleared, so the prepared source and position are kept for onResume.
     */
    override fun onPause() {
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

    override fun getLayout(): Int = R.layout.spin_fragment
}
