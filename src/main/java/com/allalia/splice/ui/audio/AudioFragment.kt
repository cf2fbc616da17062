/*
 * Plays a video file, looping, from the "path" argument and lets the user choose one audio file to
 * merge into it. On view setup the path goes to initialPlayer. Export runs through checkVip, a
 * storage permission check and then the file picker. onActivityResult asks for confirmation, stops
 * the player, shows the progress dialog and calls model.dubAudio. The view model's LiveData then
 * sends progress and completion to the dialog and delivers the merged file path, which becomes the
 * repository's current path and is played next.
 */
package com.allalia.splice.ui.audio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class AudioFragment: BaseFragment(){

    /**
     * Falls back to an empty string when the argument is missing, and that value goes unchanged to
     * initialPlayer and dubAudio.
     */
    private val path by lazy {
        arguments?.getString("path")?: ""
    }

    private val model by lazy {
        getViewModel<AudioViewModel>()
    }

    private val repository: HomeRepository by inject()

    /**
     * Created on first access, normally when initialView binds it to the control view; this one
     * instance is prepared again for each new source, including the dubbed result.
     */
    private val player by lazy {
        ExoPlayerFactory.newSimpleInstance(context)
    }

    private val dataSourceFactory by lazy {
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "hotsx"))
    }

    private val dialog by lazy {
        ProgressDialog("视频处理中...", false)
    }

    override fun getLayout(): Int {
        return R.layout.audio_fragment
    }

    override fun initialView() {
        requireView().findViewById<TextView>(R.id.backText).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.exportText).setOnClickListener {
            checkVip {
                showChooser()
            }
        }
        // A negative timeout keeps the controls on screen instead of hiding them automatically.
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).setShowTimeoutMs(-1)
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).player = player
        initialPlayer(path)
    }

    private fun showChooser(){
        val context = requireContext()
        // When the permission is missing, only the request is made and the picker is not opened,
        // so export must be tapped again after granting.
        if(!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            EasyPermissions.requestPermissions(this, "需要写文件权限...", 0, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else {
            val intent = Intent(context, FilePickerActivity::class.java)
            intent.putExtra(
                "CONFIGS",
                Configurations.Builder()
                    .setCheckPermission(true)
                    .setShowImages(false)
                    .setShowVideos(false)
                    .setShowAudios(true)
                    .setMaxSelection(1)
                    .setSkipZeroSizeFiles(true)
                    .build()
            )
            // Request code 0 is the value onActivityResult checks before reading the picked files.
            startActivityForResult(intent, 0)
        }
    }

    /**
     * Each call prepares the shared player with a new source, which replaces the one before;
     * LoopingMediaSource repeats the file endlessly and playWhenReady starts playback once it is
     * buffered.
     */
    private fun initialPlayer(videoPath: String){
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(File(videoPath)))
        player.prepare(LoopingMediaSource(mediaSource))
        player.setVideoTextureView(requireView().findViewById(R.id.textureView))
        player.playWhenReady = true
    }

    override fun initialSubscribe() {
        // Receives the merged file's path, stores it in the repository and switches playback to
        // it.
        model.dubedPath.observe(viewLifecycleOwner, Observer {
            repository.setCurrentPath(it)
            initialPlayer(it)
        })
        model.progressLiveData.observe(viewLifecycleOwner, Observer {
            dialog.setProgress(it)
        })
        model.completeLiveData.observe(viewLifecycleOwner, Observer {
            dialog.completeLoading(it)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                val list = getParcelableArrayListExtra<MediaFile>("MEDIA_FILES")
                // The picker allows one selection, so only the first entry is used; a null or
                // empty list does nothing.
                if(!list.isNullOrEmpty()){
                    val newPath = list[0].path
                    AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog).setMessage("是否将此音频并入视频？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定") { dialog, which ->
                            player.stop(true)
                            // Qualified because the click lambda's own dialog parameter shadows
                            // the field; the player is stopped just before so nothing plays during
                            // processing.
                            this@AudioFragment.dialog.show(childFragmentManager, null)
                            // Merges into the original argument path, not into any earlier dubbed
                            // result.
                            model.dubAudio(path, newPath)
                        }
                        .show()
                }
            }
        }
    }

    override fun onPause() {
        // Stops playback without dropping the prepared source.
        player.playWhenReady = false
        super.onPause()
    }

    override fun onDestroy() {
        // Frees the player; it must not be used after this point.
        player.release()
        super.onDestroy()
    }

}
