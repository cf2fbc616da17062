/*
 * Runs each editing view model directly on a two-second video that ffmpeg builds before every
 * test: red, then blue, with a tone. Outputs are checked with ffprobe for length, size, sample
 * rate, frame colour and frame count, and finished files are expected in the app's external Movies
 * folder. One test goes through the clip screen with touches on the thumbnail strip. The last test
 * feeds a missing path to every model and checks each failure message.
 */
package com.allalia.splice.ui

import android.Manifest
import android.os.Environment
import android.view.MotionEvent
import androidx.lifecycle.viewModelScope
import com.allalia.splice.AppTest
import com.allalia.splice.R
import com.allalia.splice.await
import com.allalia.splice.durationOf
import com.allalia.splice.ffmpeg
import com.allalia.splice.makeVideo
import com.allalia.splice.probe
import com.allalia.splice.ui.audio.AudioViewModel
import com.allalia.splice.ui.clip.ClipViewModel
import com.allalia.splice.ui.clip.ThumbnailView
import com.allalia.splice.ui.gif.GifViewModel
import com.allalia.splice.ui.reverse.ReverseViewModel
import com.allalia.splice.ui.speed.SpeedViewModel
import com.allalia.splice.ui.spin.SpinViewModel
import com.allalia.splice.ui.splice.SpliceViewModel
import com.allalia.splice.waitUntil
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf

/**
 * Each editing job through the view model its screen uses, on videos that ffmpeg makes.
 */
class EditingTest : AppTest() {
    private lateinit var video: String
    /**
     * The app's external Movies folder, where finished videos are expected to be moved.
     */
    private val movies get() = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!

    @Before
    fun makeInput() {
        video = makeVideo(Files.createTempDirectory("in").toFile(), "in.mp4").path
    }

    private fun assertMoved(path: String) = assertEquals(movies.path, File(path).parent)

    /** Colour (r, g, b) of the first or last frame, shrunk to one pixel. */
    private fun frameColour(path: String, last: Boolean): List<Int> {
        val out = File.createTempFile("pixel", ".rgb")
        // -sseof -0.3 seeks 0.3 s before the end so the last frame is read. Without it, the first
        // frame is taken.
        val seek = if (last) arrayOf("-sseof", "-0.3") else arrayOf()
        ffmpeg(*seek, "-i", path, "-frames:v", "1", "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", out.path)
        // Kotlin bytes are signed, so masking with 0xff gives 0 to 255 per channel. A 1x1 rgb24
        // frame yields three values.
        return out.readBytes().map { it.toInt() and 0xff }
    }

    @Test
    fun clipMakesThumbnailsAndCutsTheRange() {
        val model = ClipViewModel(app)
        model.initialData(video, 2000)
        val thumbnails = model.bitmaps.await()
        assertEquals(10, thumbnails.size)
        assertEquals(200, thumbnails[0].width)
        // Cutting 500 to 1500 ms out of the two-second video should leave one second, within 0.25
        // s.
        model.clipVideo(video, 500, 1500)
        val cut = model.clipLiveData.await()
        assertMoved(cut)
        assertEquals(1.0, durationOf(cut), 0.25)
        assertTrue(model.cutCompleteLiveData.await().startsWith("剪切成功"))
    }

    @Test
    fun clipScreenCutsTheChosenEndAfterTheStartSeeks() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn(vip = true)
        val clip = startActivity().open(R.id.clipFragment, "path" to video)
        val model = clip.getViewModel<ClipViewModel>()
        model.bitmaps.await()
        val player = clip.requireView().findViewById<PlayerControlView>(R.id.playerControlView).player!!
        var readies = 0
        // Counts each time the player becomes ready, which the start border's seek triggers again.
        player.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_READY) readies++ }
        })
        val bounds = clip.requireView().findViewById<ThumbnailView>(R.id.thumbnailView)
        // A drag is a down, a move and an up at fractions of the strip's width. The first drag
        // pulls the end from the right edge to the middle, and the second pulls the start from the
        // left edge to a quarter.
        fun drag(from: Float, to: Float) = listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, x) -> bounds.onTouchEvent(MotionEvent.obtain(0, 0, action, x * bounds.width, 5f, 0)) }
        drag(1f, 0.5f)
        // the start's seek readies the player again
        drag(0f, 0.25f)
        // Waits until the player has readied and none of the model's coroutines is still running,
        // so the save uses the settled range.
        waitUntil { readies > 0 && model.viewModelScope.coroutineContext[Job]!!.children.none() }
        clip.click(R.id.saveVideoText)
        // A range from 0.25 to 0.5 of the length leaves a quarter of the input, within 0.2 s.
        assertEquals(durationOf(video) / 4, durationOf(model.clipLiveData.await()), 0.2)
    }

    @Test
    fun audioReplacesTheSoundAndExportMoves() {
        val audio = File(video).resolveSibling("a.wav").path
        // A one-second noise WAV replaces the sound. The result must still keep the video's own
        // length.
        ffmpeg("-f", "lavfi", "-i", "anoisesrc=d=1", audio)
        val model = AudioViewModel(app)
        model.dubAudio(video, audio)
        val dubbed = model.dubedPath.await()
        assertMoved(dubbed)
        // the new sound: the noise is sampled at 48 kHz, the video's own tone at 44.1 kHz
        assertEquals("48000", probe(dubbed, "stream=sample_rate", "a:0"))
        assertEquals(durationOf(video), durationOf(dubbed), 0.2)
        val export = AudioViewModel(app)
        // exportVideo moves the input itself, so the original file no longer exists afterwards.
        export.exportVideo(video)
        assertMoved(export.dubedPath.await())
        assertFalse(File(video).exists())
    }

    @Test
    fun spliceAddsTheLengths() {
        // The second video is four seconds long, so the joined length should be about six.
        val second = makeVideo(File(video).parentFile, "second.mp4", 4).path
        val model = SpliceViewModel(app)
        model.splice(listOf(video, second))
        assertEquals(durationOf(video) + durationOf(second), durationOf(model.dubedPath.await()), 0.2)
    }

    @Test
    fun spinTurnsTheFrame() {
        val model = SpinViewModel(app)
        model.spinVideo(video, 90)
        val out = model.dubedPath.await()
        // Turning by 90 makes the 160x120 input 120 wide and 160 high. ffprobe prints width and
        // height on separate lines.
        assertEquals("120\n160", probe(out, "stream=width,height"))
    }

    @Test
    fun reverseSwapsFirstAndLastFrames() {
        val model = ReverseViewModel(app)
        model.reverseVideo(video)
        val out = model.dubedPath.await()
        val first = frameColour(out, false)
        // The reversed video must start on the blue half and end on the red one. Channels are
        // checked against wide margins (above 200, below 60).
        assertTrue("blue first: $first", first[2] > 200 && first[0] < 60)
        val last = frameColour(out, true)
        assertTrue("red last: $last", last[0] > 200 && last[2] < 60)
    }

    @Test
    fun gifHasFrames() {
        val model = GifViewModel(app)
        model.obtainGif(video)
        val gif = model.dubedPath.await()
        assertTrue(gif.endsWith(".gif"))
        // -count_frames decodes the whole GIF to count its frames, and more than ten shows it is
        // animated.
        assertTrue(ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries", "stream=nb_read_frames",
            "-of", "default=nw=1:nk=1", gif).start().inputStream.bufferedReader().readText().trim().toInt() > 10)
    }

    @Test
    fun speedDividesTheLength() {
        val model = SpeedViewModel(app)
        model.speedVideo(video, 2f)
        // Factor 2 halves the length, so two seconds becomes about one.
        assertEquals(durationOf(video) / 2, durationOf(model.dubedPath.await()), 0.2)
    }

    @Test
    fun missingInputGivesEachFailureMessage() {
        // Each model posts its own failure message on a path that does not exist.
        val missing = "/nonexistent/in.mp4"
        val clip = ClipViewModel(app).apply { clipVideo(missing, 0, 1000) }
        assertEquals("视频剪切失败...", clip.cutCompleteLiveData.await())
        val splice = SpliceViewModel(app).apply { splice(listOf(missing)) }
        assertEquals("视频拼接出错...", splice.completeLiveData.await())
        val spin = SpinViewModel(app).apply { spinVideo(missing, 90) }
        assertEquals("视频处理出现问题...", spin.completeLiveData.await())
        val reverse = ReverseViewModel(app).apply { reverseVideo(missing) }
        assertEquals("视频处理出现问题...", reverse.completeLiveData.await())
        val gif = GifViewModel(app).apply { obtainGif(missing) }
        assertEquals("GIF生成失败...", gif.completeLiveData.await())
        val speed = SpeedViewModel(app).apply { speedVideo(missing, 2f) }
        assertEquals("视频处理出现问题...", speed.completeLiveData.await())
        val audio = AudioViewModel(app).apply { dubAudio(missing, missing) }
        assertEquals("剪切错误..", audio.completeLiveData.await())
        val export = AudioViewModel(app).apply { exportVideo(missing) }
        assertEquals("保存失败...", export.completeLiveData.await())
    }
}
