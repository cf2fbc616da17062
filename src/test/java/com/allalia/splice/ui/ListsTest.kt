/*
 * Exercises list screens and two custom views. It covers ProgressDialog's clamping, completion,
 * reset and rebuild, ThumbnailView's border drags, and Course's numbered multi-pick, drag
 * selection and hand-off to splice. It also covers Explore's listing of the Movies folder, its
 * video-only opening and its no-permission hint. Lists are filled from files written to disk, and
 * RecyclerViews are measured and laid out by hand so their rows exist before they are tapped.
 */
package com.allalia.splice.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.allalia.splice.AppTest
import com.allalia.splice.MainActivity
import com.allalia.splice.R
import com.allalia.splice.idle
import com.allalia.splice.ui.clip.ThumbnailView
import com.allalia.splice.ui.course.CourseViewModel
import com.allalia.splice.ui.dialog.ProgressDialog
import com.allalia.splice.waitUntil
import java.io.File
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ListsTest : AppTest() {

    private fun RecyclerView.tap(i: Int) {
        // A 1000 by 5000 layout is tall enough to bind every row used here. Without it,
        // findViewHolderForAdapterPosition returns null.
        measure(0, 0); layout(0, 0, 1000, 5000)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }

    /** Course's list once it has loaded n camera videos; the permissions are granted first. */
    private fun cameraList(course: Fragment, n: Int): RecyclerView {
        // Writes n one-letter files named v1.mp4 upward into the public DCIM/Camera folder, and
        // then waits until the list holds exactly n rows.
        val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        camera.mkdirs()
        (1..n).forEach { File(camera, "v$it.mp4").writeText("v") }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granting through the shadow does not call the fragment back, so the result is delivered
        // by hand to start the load.
        course.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val list = course.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == n }
        return list
    }

    @Test
    fun progressDialogClampsAndCompletes() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val dialog = ProgressDialog("处理中")
        dialog.show(activity.supportFragmentManager, null)
        idle()
        val view = dialog.requireView()
        val percent = view.findViewById<TextView>(R.id.progressTextView)
        // Progress is clamped: -5 shows 0% and 150 shows 100%. The dialog becomes cancelable only
        // after the call with 100, not after 150.
        dialog.setProgress(-5)
        assertEquals("0%", percent.text)
        dialog.setProgress(150)
        assertEquals("100%", percent.text)
        assertFalse(dialog.isCancelable)
        dialog.setProgress(100)
        assertTrue(dialog.isCancelable)
        dialog.completeLoading("完成")
        assertEquals(View.INVISIBLE, view.findViewById<Group>(R.id.loadingGroup).visibility)
        assertEquals("完成", view.findViewById<TextView>(R.id.completeTextView).text)
        // Dismissing resets the bar to 0 and shows the loading group again, so a reused dialog
        // starts fresh.
        dialog.dismiss()
        idle()
        assertEquals(0, view.findViewById<ContentLoadingProgressBar>(R.id.progressBar).progress)
        assertEquals(View.VISIBLE, view.findViewById<Group>(R.id.loadingGroup).visibility)
        // shown again and then rebuilt with its screen, as on a rotation
        dialog.show(activity.supportFragmentManager, null)
        idle()
        // recreate rebuilds the activity, and the restored dialog must still carry the message it
        // was built with.
        val rebuilt = screen.recreate().get().supportFragmentManager.fragments.filterIsInstance<ProgressDialog>().single()
        assertEquals("处理中", rebuilt.requireView().findViewById<TextView>(R.id.messageTextView).text)
    }

    @Test
    fun thumbnailBordersReportTheClipRange() {
        // A 1000-pixel strip over 10 000 ms makes each pixel 10 ms, so 300 px is 3000 ms and 800
        // px is 8000 ms.
        val view = ThumbnailView(app).apply { layout(0, 0, 1000, 100); setDuration(10_000) }
        val ranges = mutableListOf<Pair<Long, Long>>()
        var settled = 0
        view.setOnScrollBorderListener(object : ThumbnailView.OnScrollBorderListener {
            override fun onScrollBorder(start: Long, end: Long) { ranges.add(start to end) }
            override fun onScrollStateChange() { settled++ }
        })
        fun drag(from: Float, to: Float) = listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, x) -> view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0)) }
        // The start border moves from 0 to 300, giving 3000 to 10 000. Then the end moves from
        // 1000 to 800, giving 3000 to 8000.
        drag(0f, 300f)
        drag(1000f, 800f)
        // the nearer border moves; the borders never cross
        drag(300f, 900f)
        assertEquals(listOf(3000L to 10_000L, 3000L to 8000L), ranges.take(2))
        // Dragging from 300 toward 900 moves the start, which stays below the end at 8000 instead
        // of passing it.
        assertTrue(ranges[2].first < 8000L && ranges[2].second == 8000L)
        // onScrollStateChange fires once per drag, three times in all.
        assertEquals(3, settled)
    }

    @Test
    fun coursePicksUpToFourInOrderAndHandsThemToSplice() {
        val activity = startActivity()
        val course = activity.open(R.id.courseFragment)
        val list = cameraList(course, 5)
        val items = (list.adapter as com.allalia.splice.ui.course.CourseAdapter).dataList.map { it.path }
        val fab = course.requireView().findViewById<View>(R.id.spliceFlab)
        // A single pick keeps the splice button hidden. It appears from the second pick on.
        list.tap(2)
        assertEquals(View.GONE, fab.visibility)
        list.tap(0)
        assertEquals(View.VISIBLE, fab.visibility)
        list.tap(4); list.tap(1)
        // The picks so far are rows 2, 0, 4 and 1, so a fifth is refused with a toast.
        list.tap(3)
        assertEquals("所选视频不超过4个...", lastToast())
        // dropping the first pick moves the later ones up a number
        list.tap(0); list.tap(3)
        val adapter = list.adapter as com.allalia.splice.ui.course.CourseAdapter
        assertEquals(listOf(1, 2, 3, 4), listOf(2, 4, 1, 3).map { adapter.dataList[it].seletedIndex })
        fab.performClick(); idle()
        assertEquals(R.id.spliceFragment, activity.nav.currentDestination?.id)
        val paths = activity.screen.requireArguments().getStringArrayList("paths")!!
        // The splice screen receives the paths in pick order, not list order.
        assertEquals(listOf(2, 4, 1, 3).map { items[it] }, paths)
        // back on the list, the cached list and a fresh scan both show, with the spacing once
        val model = course.getViewModel<CourseViewModel>()
        activity.nav.navigateUp()
        // Waiting for the model's child jobs and then idling lets the rescan deliver before
        // decorations are counted. A second spacing decoration would make the count 2.
        waitUntil { model.viewModelScope.coroutineContext[Job]!!.children.none() }
        idle()
        assertEquals(1, course.requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount)
    }

    @Test
    fun courseDragSelectsFromALongPressAndSplicesThePicks() {
        val activity = startActivity()
        val course = activity.open(R.id.courseFragment)
        val list = cameraList(course, 4)
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val rows = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // A long press on row 1 starts drag selection. Moving down over rows 2 and 3 adds them, so
        // rows 1 to 3 are picked in that order.
        rows[1].performLongClick()
        listOf(MotionEvent.ACTION_DOWN to 1, MotionEvent.ACTION_MOVE to 2, MotionEvent.ACTION_MOVE to 3, MotionEvent.ACTION_UP to 3).forEach { (action, i) ->
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rows[i].left + 10f, rows[i].top + 10f, 0))
        }
        idle()
        val adapter = list.adapter as com.allalia.splice.ui.course.CourseAdapter
        assertEquals(listOf(1, 2, 3), adapter.selectedItems)
        assertEquals(3, adapter.dataList.count { it.isSelected })
        val fab = course.requireView().findViewById<View>(R.id.spliceFlab)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick(); idle()
        assertEquals(R.id.spliceFragment, activity.nav.currentDestination?.id)
        assertEquals(listOf(1, 2, 3).map { adapter.dataList[it].path }, activity.screen.requireArguments().getStringArrayList("paths"))
    }

    @Test
    fun exploreListsMoviesAndOpensOnlyVideos() {
        // The app's Movies folder gets one video and one text file. Both are listed, but only the
        // video opens.
        val movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        val video = File(movies, "a.mp4").apply { writeText("v") }
        File(movies, "b.txt").writeText("t")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startActivity()
        val explore = activity.open(R.id.exploreFragment)
        val list = explore.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter?.itemCount == 2 }
        // Positions are found by path, so nothing depends on the listing order.
        val paths = (0..1).map { (list.adapter as com.allalia.splice.recycler.RecyclerAdapter<*>).dataList[it] }
        list.tap(paths.indexOf(File(movies, "b.txt").path))
        assertEquals("非视频文件...", lastToast())
        list.tap(paths.indexOf(video.path))
        assertEquals(R.id.thumFragment, activity.nav.currentDestination?.id)
        assertEquals(video.path, activity.screen.requireArguments().getString("path"))
        assertEquals(null, activity.screen.requireView().findViewById<View>(R.id.backText))
    }

    @Test
    fun exploreWithoutReadPermissionShowsHint() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startActivity()
        val explore = activity.open(R.id.exploreFragment)
        // The denied result is delivered by hand with request code 1, after which the hint shows
        // the missing-permission message.
        explore.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val hint = explore.requireView().findViewById<TextView>(R.id.hitTextView)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("未获得文件读取权限...", hint.text)
    }
}
