/*
 * Samples evenly spaced frames of a video into small rotation-corrected thumbnails and cuts a
 * chosen time range, reporting through LiveData. initialData posts the thumbnail list to bitmaps;
 * clipVideo streams progress, then posts the moved output path to clipLiveData and a status
 * message to cutCompleteLiveData.
 */
package com.allalia.splice.ui.clip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lansosdk.videoeditor.AVDecoder
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor
import com.allalia.splice.base.BaseViewModel
import com.allalia.splice.etx.moveFile
import com.allalia.splice.etx.toReadPath

import java.nio.IntBuffer

import kotlinx.coroutines.launch

class ClipViewModel(private val context: Context) : BaseViewModel() {

    val bitmaps = MutableLiveData<List<Bitmap>>()
    val clipLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val cutCompleteLiveData = MutableLiveData<String>()

    fun initialData(path: String,duration:Long) = viewModelScope.launch(handler) {
        val mediaInfo = MediaInfo(path)
        // Failed preparation or a zero decoder handle ends the job without posting anything.
        if (!mediaInfo.prepare()) return@launch
        val decoder = AVDecoder.decoderInit(path)//初始化解码器
        if (decoder == 0L) return@launch
        val intBuffer = IntBuffer.allocate(mediaInfo.vWidth * mediaInfo.vHeight)
        // A 10000 ms duration gives a 1000 ms step and frames at 0 through 9000, while 10005 ms
        // adds an eleventh frame at 10000.
        val step = duration / 10
        var currentTime = 0L
        val thumbnails = mutableListOf<Bitmap>()
        // Scales so the source width becomes 200 px, so a 1080 px wide video gives a factor of
        // about 0.185.
        val sx = (200f / mediaInfo.vWidth)
        val matrix = Matrix().apply {
            //这里的角度与视频逆向
            postRotate(-mediaInfo.vRotateAngle.toFloat())
            preScale(sx, sx)
        }
        while (currentTime < duration) {
            intBuffer.clear() // 重新初始化
            AVDecoder.decoderFrame(decoder, currentTime, intBuffer.array())
            val bitmap =
                Bitmap.createBitmap(
                    mediaInfo.vWidth,
                    mediaInfo.vHeight,
                    Bitmap.Config.ARGB_8888
                )
            bitmap.copyPixelsFromBuffer(intBuffer)
            val thumbnail = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                mediaInfo.vWidth,
                mediaInfo.vHeight,
                matrix,
                false
            )
            // The full-size frame is dropped once its scaled copy exists.
            bitmap.recycle()
            thumbnails.add(thumbnail)
            currentTime += step
        }
        AVDecoder.decoderRelease(decoder)
        bitmaps.postValue(thumbnails)
    }

    fun clipVideo(path: String, startTime: Long, endTime: Long) =
        viewModelScope.launch(handler) {
            val ve = VideoEditor()
            // postValue works whether or not the listener runs on the main thread.
            ve.setOnProgressListener { _, progress ->
                progressLiveData.postValue(progress)
            }
            // An exception from either the cut or the move posts only the failure message.
            runCatching {
                context.moveFile(
                    ve.executeCutVideoExact(
                        path,
                        startTime / 1000f,
                        (endTime - startTime) / 1000f
                    )
                )
            }.also {
                if (it.isFailure) cutCompleteLiveData.postValue("视频剪切失败...")
            }.onSuccess {
                clipLiveData.postValue(it)
                cutCompleteLiveData.postValue(
                    "剪切成功，文件位置\n${it.toReadPath()}"
                )
            }
        }

}
