/*
 * Drives whole screens inside MainActivity against the local BackendServer. It covers the bars per
 * destination, home handing a picked video to a tool, the mine entries and feedback, the pay flow
 * for a non-VIP export, a VIP export without pay, and fetching, collecting, listing and clearing a
 * video. Each test starts its own activity and reads results from navigation state, views, toasts,
 * Paper and the server's records.
 */
package com.allalia.splice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.allalia.splice.constant.COLLECTION
import com.allalia.splice.entity.ItemData
import com.allalia.splice.sub.eneity.AmountData
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.paperdb.Paper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppTest() {

    private fun RecyclerView.row(i: Int): View {
        // Measuring and laying out in a fixed 1000 by 2000 box makes the list bind its rows.
        // Without it, findViewHolderForAdapterPosition returns null.
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun startShowsBarsPerDestination() {
        val activity = startActivity()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(4, navView.menu.size())
        assertEquals(R.id.homeFragment, activity.nav.currentDestination?.id)
        navView.selectedItemId = R.id.exploreFragment
        idle()
        assertEquals(R.id.exploreFragment, activity.nav.currentDestination?.id)
        // The global pay action shows the toolbar and hides the bottom bar, and the spin screen
        // hides the toolbar as well.
        activity.open(R.id.action_global_payFragment)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(View.GONE, navView.visibility)
        activity.open(R.id.spinFragment)
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun homeOpensAToolWithTheChosenVideo() {
        val activity = startActivity()
        val home = activity.screen
        // Clipping before any video is chosen is refused with a toast.
        home.click(R.id.clipButton)
        assertEquals("请先选择视频...", lastToast())
        home.click(R.id.chooseButton)
        val video = File(app.cacheDir, "a.mp4").apply { writeText("v") }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("video/*", pick.intent.type)
        // Answering the pick intent with a file URI makes home show that path and pass it as the
        // "path" argument to the tool it opens.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        idle()
        assertEquals(video.path, home.requireView().findViewById<TextView>(R.id.pathText).text)
        home.click(R.id.speedButton)
        assertEquals(R.id.speedFragment, activity.nav.currentDestination?.id)
        assertEquals(video.path, activity.screen.requireArguments().getString("path"))
    }

    @Test
    fun mineReachesEachPageAndSendsOpinion() {
        val activity = startActivity()
        val mine = activity.open(R.id.mineFragment)
        // Each entry is clicked and its destination checked, then popped so the next click starts
        // from mine again.
        mapOf(R.id.userInfoText to R.id.userInfoFragment, R.id.collectText to R.id.collectFragment,
            R.id.opinionText to R.id.opinionFragment, R.id.privacyText to R.id.privacyFragment,
            R.id.aboutText to R.id.aboutFragment, R.id.loginText to R.id.loginFragment).forEach { (entry, page) ->
            mine.click(entry)
            assertEquals(page, activity.nav.currentDestination?.id)
            activity.nav.popBackStack(); idle()
        }
        mine.click(R.id.aboutText)
        // AboutFragment adds the v prefix, so this expects versionName 1.0.
        assertEquals("v1.0", activity.screen.requireView().findViewById<TextView>(R.id.versionText).text)
        activity.nav.popBackStack(); idle()
        val opinion = activity.open(R.id.action_mineFragment_to_opinionFragment)
        opinion.click(R.id.sendButton)
        assertEquals("请输入内容...", lastToast())
        opinion.requireView().findViewById<EditText>(R.id.opinionEdit).setText("更多滤镜")
        opinion.click(R.id.sendButton)
        // The send runs off the main thread, so the toast is polled for. The backend's
        // feedback.txt in the temp data folder must then hold the text.
        waitUntil { lastToast() == "感谢您的反馈" }
        assertTrue(File(data, "feedback.txt").readText().contains("更多滤镜"))
    }

    @Test
    fun purchaseCheckSendsToPayWhichAnswersUnpaid() {
        val activity = startActivity()
        val spin = activity.open(R.id.spinFragment, "path" to "/none.mp4")
        spin.click(R.id.exportText)
        // At progress 0 the export is refused. At 90 a non-VIP is sent to the pay screen instead
        // of exporting.
        assertEquals("旋转没有效果...", lastToast())
        spin.requireView().findViewById<SeekBar>(R.id.spinSeekBar).progress = 90
        spin.click(R.id.exportText)
        assertEquals(R.id.payFragment, activity.nav.currentDestination?.id)
        val pay = activity.screen
        val list = pay.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The pay screen loads three goods from the backend. The first shows ￥18 at start, and
        // tapping the second selects it alone and shows ￥45.
        waitUntil { list.adapter!!.itemCount == 3 }
        val amount = pay.requireView().findViewById<TextView>(R.id.amountText)
        assertEquals("￥18", amount.text)
        list.row(1).performClick(); idle()
        assertEquals("￥45", amount.text)
        @Suppress("UNCHECKED_CAST")
        val goods = (list.adapter as com.allalia.splice.recycler.RecyclerAdapter<AmountData>).dataList
        assertEquals(listOf(false, true, false), goods.map { it.selected })
        pay.click(R.id.aliWayImage)
        pay.click(R.id.payButton)
        // Paying while signed out is refused with a toast. After signIn the backend answers unpaid
        // and records channel 2 for the ali option chosen above.
        waitUntil { lastToast() == "请先登录..." }
        signIn(vip = false)
        pay.click(R.id.payButton)
        waitUntil { lastToast() == "支付未完成" }
        assertEquals("2", server.payments.last()["channel"])
        // the notice round trip rebuilds the view with weixin selected, and that is what is sent
        pay.click(R.id.noticeText)
        activity.nav.popBackStack(); idle()
        pay.click(R.id.payButton)
        // server.payments grows by one per request, so the wait ends once the second payment has
        // arrived, sent on channel 1.
        waitUntil { server.payments.size == 2 }
        assertEquals("1", server.payments.last()["channel"])
        // Choosing ali again after the rebuild switches the channel back to 2.
        pay.click(R.id.aliWayImage)
        pay.click(R.id.payButton)
        waitUntil { server.payments.size == 3 }
        assertEquals("2", server.payments.last()["channel"])
    }

    @Test
    fun vipExportsWithoutPay() {
        // Signing in before the activity starts means the VIP user is already stored in Paper when
        // the screens load.
        signIn(vip = true)
        val activity = startActivity()
        val speed = activity.open(R.id.speedFragment, "path" to "/none.mp4")
        speed.click(R.id.exportText)
        // Unchanged speed is refused. At 200 a VIP stays on the speed screen, and the export adds
        // a child fragment instead of opening pay.
        assertEquals("未加速或减速", lastToast())
        speed.requireView().findViewById<SeekBar>(R.id.spinSeekBar).progress = 200
        speed.click(R.id.exportText)
        assertEquals(R.id.speedFragment, activity.nav.currentDestination?.id)
        waitUntil { speed.childFragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun videoIsFetchedCollectedAndListed() {
        // With videos/p1.mp4 in the backend's data folder, pid p1 resolves to a URL ending in
        // files/p1.mp4, and an unknown pid gets the not-found message.
        File(data, "videos").mkdirs()
        File(data, "videos/p1.mp4").writeText("video")
        val activity = startActivity()
        val unknown = activity.open(R.id.videoFragment, "pid" to "nope")
        val message = unknown.requireView().findViewById<TextView>(R.id.messageText)
        waitUntil { message.text == "视频不存在" }
        val video = activity.open(R.id.videoFragment, "pid" to "p1")
        val collect = video.requireView().findViewById<View>(R.id.collectButton)
        // The collect click is installed only once the URL arrives, so its presence marks the end
        // of the fetch.
        waitUntil { collect.hasOnClickListeners() }
        collect.performClick()
        waitUntil { Paper.book().read<List<ItemData>>(COLLECTION)?.size == 1 }
        assertTrue(Paper.book().read<List<ItemData>>(COLLECTION)!![0].url.endsWith("files/p1.mp4"))
        val list = activity.open(R.id.collectFragment)
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.adapter!!.itemCount == 1 }
        // Tapping the collected row opens the video screen with the pid stored in the item.
        rows.row(0).performClick(); idle()
        assertEquals("p1", activity.screen.requireArguments().getString("pid"))
        activity.nav.popBackStack(); idle()
        // Clearing empties both the shown list and the Paper entry, which then reads back as null.
        activity.screen.click(R.id.clearFlaButton)
        assertEquals(0, activity.screen.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(null, Paper.book().read<List<ItemData>>(COLLECTION))
    }
}
