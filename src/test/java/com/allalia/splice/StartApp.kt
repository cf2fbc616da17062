/*
 * Starts BackendServer on a free port from a fresh temp copy of stubs/backend/data, and points the
 * app at it through the splice.api.url property. It then launches and shows MainActivity and draws
 * its window into a PNG. Native graphics mode and a fixed phone-sized qualifier give the capture
 * real pixels at a set size.
 */
package com.allalia.splice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.BackendServer
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command: the backend stand-in on this machine, then MyApplication and
 * MainActivity as on a device; the screen goes to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data").copyRecursively(data)
        val server = BackendServer(data)
        // Port 0 lets the server pick any free port. The property is set before MainActivity is
        // built, so the URL is in place when the app starts.
        System.setProperty("splice.api.url", server.start(0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/screen.png")
        // Koin is stopped so it can be started again by a later run in the same process.
        stopKoin()
        server.stop()
    }
}
