/*
 * Drives the splice and audio screens through their pickers under Robolectric, and answers each
 * picker intent the screen started with file URIs. Each test builds small media files in a temp
 * directory, signs in with vip set, opens a screen with path arguments and clicks its controls.
 * The splice tests check the joining by comparing the joined duration with the sum of the parts.
 * The audio test passes through two pickers: the screen starts the FilePicker activity, and that
 * activity starts the system's picker. It then checks that the dubbed file carries the picked
 * audio's sample rate.
 */
package com.allalia.splice.ui

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.allalia.splice.AppTest
import com.allalia.splice.R
import com.allalia.splice.await
import com.allalia.splice.durationOf
import com.allalia.splice.ffmpeg
import com.allalia.splice.idle
import com.allalia.splice.makeVideo
import com.allalia.splice.probe
import com.allalia.splice.ui.audio.AudioViewModel
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.ui.home.HomeRepository
import com.allalia.splice.ui.splice.SpliceViewModel
import com.allalia.splice.waitUntil
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The picker replacements as the screens start them, answered as the system's picker would.
 */
class PickerTest : AppTest() {
    /**
     * Created on first use. JUnit makes a new instance for each test, so each test writes its
     * files into a fresh directory.
     */
    private val dir by lazy { Files.createTempDirectory("pick").toFile() }

    @Test
    fun splicePicksTwoVideosAfterTheCurrentOne() {
        // Three distinct file names, so the three videos never overwrite each other.
        val (first, second, third) = listOf("a", "b", "c").map { makeVideo(dir, "$it.mp4").path }
        signIn(vip = true)
        val activity = startActivity()
        val splice = activity.open(R.id.spliceFragment, "path" to first)
        splice.click(R.id.chooseText)
        // Uses peek, which leaves the intent queued, so pick() can still take it with
        // nextStartedActivityForResult.
        assertEquals(true, shadowOf(activity).peekNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        pick(activity, second, third)
        val joined = splice.getViewModel<SpliceViewModel>().dubedPath.await()
        // The total must match within 0.3 s. For example, three 1 s clips must give 2.7 to 3.3 s.
        assertEquals(listOf(first, second, third).sumOf { durationOf(it) }, durationOf(joined), 0.3)
    }

    /** A pick answered as the system's picker would. */
    private fun pick(activity: Activity, vararg files: String) {
        // Takes the newest intent started for a result. receiveResult needs that same intent to
        // route the answer back to the screen that asked.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        val result = Intent().apply {
            // The first URI starts a ClipData with an empty label and the rest are appended, so
            // even a one-file pick arrives in clipData and not in data. files must not be empty.
            clipData = ClipData.newRawUri("", Uri.fromFile(File(files[0])))
            files.drop(1).forEach { clipData!!.addItem(ClipData.Item(Uri.fromFile(File(it)))) }
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result)
        idle()
    }

    @Test
    fun spliceOfCourseListJoinsMorePicksAndExportsTheResult() {
        val (first, second, third) = listOf("a", "b", "c").map { makeVideo(dir, "$it.mp4").path }
        signIn(vip = true)
        val activity = startActivity()
        // Opens with two paths under "paths", so the screen joins them without a click and
        // completeLiveData is set once before any pick.
        val splice = activity.open(R.id.spliceFragment, "paths" to arrayListOf(first, second))
        val model = splice.getViewModel<SpliceViewModel>()
        // Keeps the first completion so that the next one can be told apart by inequality.
        val done = model.completeLiveData.await()
        assertTrue(splice.requireView().findViewById<TextView>(R.id.exportText).isEnabled)
        // the finished dialog is closed as the user does
        (splice.childFragmentManager.fragments.single() as ProgressDialog).dialog!!.cancel()
        idle()
        splice.click(R.id.chooseText)
        pick(activity, third)
        // Waits until completeLiveData no longer equals done, which means the join with the third
        // clip has finished.
        waitUntil { model.completeLiveData.value != done }
        val joined = model.dubedPath.value!!
        assertEquals(listOf(first, second, third).sumOf { durationOf(it) }, durationOf(joined), 0.3)
        splice.click(R.id.exportText)
        idle()
        // Export must hand the joined path to the HomeRepository held in Koin's global context.
        assertEquals(joined, GlobalContext.get().get<HomeRepository>().currentPath.value)
    }

    @Test
    fun audioPickedAndConfirmedIsDubbed() {
        val video = makeVideo(dir, "v.mp4").path
        val audio = File(dir, "music.wav").path
        ffmpeg("-f", "lavfi", "-i", "anoisesrc=d=1", audio)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn(vip = true)
        val activity = startActivity()
        val screen = activity.open(R.id.audioFragment, "path" to video)
        screen.click(R.id.exportText)
        val toPicker = shadowOf(activity).nextStartedActivityForResult.intent
        // setup() runs the picker's lifecycle, so its onCreate starts the system-picker intent
        // read on the next line.
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, toPicker).setup().get()
        val toSystem = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals("audio/*", toSystem.type)
        // The system pick is answered with one file in data, not clipData.
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(audio))))
        // RESULT_OK shows the picker resolved the file and finished with its MEDIA_FILES list.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Forwards the picker's result to the screen, matched against the intent that the screen
        // started.
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val dubbed = screen.getViewModel<AudioViewModel>().dubedPath.await()
        // the new sound: the noise is sampled at 48 kHz, the video's own tone at 44.1 kHz
        assertEquals("48000", probe(dubbed, "stream=sample_rate", "a:0"))
        // The dubbed file keeps the video's length within 0.2 s.
        assertEquals(durationOf(video), durationOf(dubbed), 0.2)
    }
}
