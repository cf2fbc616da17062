/*
 * Replaces a video's soundtrack with a given audio file using the LanSong VideoOneDo2 editor, or
 * takes an already finished video, and moves the result into the app's external Movies directory.
 * Both paths report only through LiveData: progress values, the final file path in dubedPath, and
 * a status message in completeLiveData. The editor's listeners fire after start() returns, so
 * every update goes through postValue.
 */
package com.allalia.splice.ui.audio

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansosdk.box.OnLanSongSDKCompletedListener
import com.lansosdk.box.OnLanSongSDKErrorListener
import com.lansosdk.box.OnLanSongSDKProgressListener
import com.lansosdk.videoeditor.VideoOneDo2
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.toReadPath
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AudioViewModel(private val context: Context) : BaseViewModel() {

    val dubedPath = MutableLiveData<String>()  //配音文件路径

    val progressLiveData = MutableLiveData<Int>()
    val completeLiveData = MutableLiveData<String>()

    fun dubAudio(videoPath: String, audioPath: String) = viewModelScope.launch(handler) {


        // The original track is muted at volume 0 and the audio file is added as a layer, so the
        // output carries only the dub.
        val sdk = VideoOneDo2(context, videoPath).apply {
            //声音大小调整 0为静音  0~1为正常 >1声音放大
            setVideoVolume(0f)
            //添加配音路径
            addAudioLayer(audioPath, true)
            //错误监听
            setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener {
                // On error the run is stopped and only a message is posted, so dubedPath keeps its
                // earlier value.
                cancel()
                //异常取消
                completeLiveData.postValue("剪切错误..")
            })
            //进度监听
            setOnVideoOneDoProgressListener(OnLanSongSDKProgressListener {_, i1->
                progressLiveData.postValue(i1)

            })

            //完成监听
            setOnVideoOneDoCompletedListener(OnLanSongSDKCompletedListener {
                //获取应用程序Movies目录下的路径
                val moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                runCatching {
                    val dubbedFile = File(it)
                    //生成最终视频文件
                    val targetFile = File(moviesDir, dubbedFile.name)
                    // Overwrite is allowed, so an earlier output with the same name is replaced.
                    // If copyTo throws, delete is skipped and the source file stays.
                    dubbedFile.copyTo(targetFile, true)
                    //删除原有文件
                    dubbedFile.delete()
                    // The last expression is the success value, e.g. a dir ".../Movies" and name
                    // "a.mp4" give ".../Movies/a.mp4".
                    moviesDir?.path + "/${targetFile.name}"
                }.onSuccess {
                    dubedPath.postValue(it)
                    //保存成功
                    completeLiveData.postValue("文件处理成功，文件位置\n${moviesDir?.path?.toReadPath()}")
                }.onFailure {
                    completeLiveData.postValue("保存失败...")
                }


            })
        }
        //开始执行
        sdk.start()

    }



    fun exportVideo(videoPath: String) = viewModelScope.launch(handler) {
        //获取应用程序Movies目录下的路径
        val moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)

        runCatching {
            val videoFile = File(videoPath)
            //生成最终视频文件
            val targetFile = File(moviesDir, videoFile.name)
            // This is the same copy-then-delete move as in dubAudio, with no editor step. Any
            // exception lands in onFailure below.
            videoFile.copyTo(targetFile, true)
            //删除原有文件
            videoFile.delete()
            moviesDir?.path + "/${targetFile.name}"
        }.onSuccess {
            dubedPath.postValue(it)
            //保存成功
            completeLiveData.postValue("文件处理成功..}")
        }.onFailure {
            completeLiveData.postValue("保存失败...")
        }
    }



}
