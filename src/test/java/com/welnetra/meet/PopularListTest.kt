/*
 * Tests the popular-messages screen against the local server: paging in pages of 20, rank markers
 * on rows, the text dialog's copy and collect buttons, the failure and empty states, and the retry
 * of a failed page. Server reachability is switched by setting ApiClient's base URL through
 * reflection.
 */
package com.welnetra.meet

import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.mind.mbs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PopularListTest : AppTestBase() {

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes the row bound; binding the last row is what triggers the next page
        // load.
        list.scrollToPosition(position)
        idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun popularListPagesRanksAndCollectsOrCopies() {
        (1..25).forEach { server.addMessage("en", "popular $it") }
        val activity = launch(MessageActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rclMood)
        assertEquals(View.VISIBLE, list.visibility)
        // With 25 server messages, the first page holds 20.
        assertEquals(20, activity.adapter.data.size)
        // the last row asks for the next page, which is short, so the list ends there
        row(list, 19)
        assertEquals(25, activity.adapter.data.size)
        row(list, 24)
        // Still 25: the end of a short page loads no further page.
        assertEquals(25, activity.adapter.data.size)

        val first = row(list, 0)
        // Row 0 uses the image marker; row 3 shows the text rank "4", its position plus one.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivPopular).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.tvPopular).visibility)
        val fourth = row(list, 3)
        assertEquals(View.GONE, fourth.findViewById<View>(R.id.ivPopular).visibility)
        assertEquals("4", fourth.findViewById<TextView>(R.id.tvPopular).text.toString())

        click(fourth)
        val dialog = dialog<MoodTextDialog>()
        assertEquals("popular 4", dialog.getMoodText())
        // In this dialog btnTool copies with a copy_success toast, and btnCancel collects into
        // CollectionMood.
        click(dialog.findViewById(R.id.btnTool))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("popular 4", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copy_success), toast())
        click(dialog.findViewById(R.id.btnCancel))
        assertEquals(listOf("popular 4"), rows("CollectionMood"))
    }

    @Test
    fun aFailedLoadSaysSoAndAFailedPageIsAskedForAgain() {
        (1..25).forEach { server.addMessage("en", "popular $it") }
        settle()
        val baseUrl = field(ApiClient, "baseUrl")
        // An empty base URL makes every request fail, so the first load shows load_failed and
        // hides the progress bar.
        setBaseUrl("")
        var activity = launch(MessageActivity::class.java)
        assertEquals(app.getString(R.string.load_failed), activity.findViewById<TextView>(R.id.tvLoadText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoad).visibility)

        setBaseUrl(baseUrl)
        activity = launch(MessageActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rclMood)
        // Only the second-page request fails; the URL is restored before the row is bound again,
        // so the retry can succeed.
        setBaseUrl("")
        row(list, 19)
        setBaseUrl(baseUrl)
        // scrolling up and down again binds the last row anew
        list.scrollBy(0, -10_000)
        idle(100)
        list.scrollBy(0, 10_000)
        idle(100)
        // A count of 25 shows that the failed page was requested again.
        assertEquals(25, activity.adapter.data.size)
    }

    @Test
    fun anEmptyListSaysSoAndShowsTheBanner() {
        val activity = launch(MessageActivity::class.java)
        // With no server messages, the load text reads page_not_data.
        assertEquals(app.getString(R.string.page_not_data), activity.findViewById<TextView>(R.id.tvLoadText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoad).visibility)
        val banner = activity.findViewById<AdLinearLayout>(R.id.adBanner)
        assertEquals(View.VISIBLE, banner.visibility)
        // rl_fb_banner must hold an AdView as its first child, and a banner ad note with adTimes 0
        // must have been sent.
        assertTrue(banner.findViewById<View>(R.id.rl_fb_banner).let { it is android.view.ViewGroup && it.getChildAt(0) is AdView })
        assertTrue(server.adNotes.any { it.contains("\"adType\":\"banner\"") && it.contains("\"adTimes\":0") })
    }
}
