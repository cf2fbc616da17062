package com.allalia.splice

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.allalia.splice.sub.MainViewModel
import com.allalia.splice.sub.USER
import com.allalia.splice.sub.eneity.UserInfo
import io.paperdb.Paper
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as the device would: the backend stand-in on this machine, MyApplication, and
 * MainActivity when a test asks for it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    lateinit var data: File
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data").copyRecursively(data)
        server = BackendServer(data)
        System.setProperty("splice.api.url", server.start(0))
    }

    @After
    fun stopAll() {
        // Paper keeps its books across Robolectric's fresh applications.
        Paper.book().destroy()
        stopKoin()
        server.stop()
    }

    fun startActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.host() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    val MainActivity.nav: NavController get() = host().navController

    /** The screen that the graph shows now. */
    val MainActivity.screen: Fragment get() = host().childFragmentManager.primaryNavigationFragment!!

    fun MainActivity.open(id: Int, vararg args: Pair<String, Any>): Fragment {
        nav.navigate(id, androidx.core.os.bundleOf(*args))
        idle()
        return screen
    }

    fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs in through the app's own view model; a VIP only by the backend's test call. */
    fun signIn(vip: Boolean) {
        val model = MainViewModel(GlobalContext.get().get())
        model.login("tester")
        waitUntil { Paper.book().read<UserInfo>(USER) != null }
        if (!vip) return
        server.makeVip("tester")
        model.initialUserInfo()
        waitUntil { Paper.book().read<UserInfo>(USER)?.vip == true }
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for work on other threads, running the main looper meanwhile. */
fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
    repeat(seconds * 20) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("not done in $seconds s")
}

fun <T> LiveData<T>.await(): T {
    waitUntil { value != null }
    return value!!
}

/** A video made by ffmpeg: test colours, red for the first half and blue for the second, with a tone. */
fun makeVideo(dir: File, name: String, seconds: Int = 2, size: String = "160x120"): File {
    val out = File(dir, name)
    ffmpeg("-f", "lavfi", "-i", "color=red:s=$size:d=${seconds / 2.0}", "-f", "lavfi", "-i", "color=blue:s=$size:d=${seconds / 2.0}",
        "-f", "lavfi", "-i", "sine=d=$seconds", "-filter_complex", "[0:v][1:v]concat=n=2:v=1[v]", "-map", "[v]", "-map", "2:a",
        "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", out.path)
    return out
}

fun ffmpeg(vararg args: String) {
    val p = ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + args).inheritIO().start()
    check(p.waitFor() == 0) { "ffmpeg failed" }
}

fun probe(file: String, entries: String, stream: String = "v:0"): String =
    ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries, "-of", "default=nw=1:nk=1", file)
        .start().inputStream.bufferedReader().readText().trim()

fun durationOf(file: String) = probe(file, "format=duration").toDouble()
