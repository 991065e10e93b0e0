/*
 * Tests the personal screen's two pages, own moods and collected moods. It covers pin toggling and
 * pinned-first order, the text dialog's copy and delete buttons, tab icons that follow the
 * selection, loading the collection page when it is first shown, and the divider's orientation
 * check. Moods are written through MoodStore before launch, and lists are read from each page's
 * RecyclerView adapter.
 */
package com.welnetra.meet

import android.content.ClipboardManager
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import app.mood.MoodStore
import app.mood.model.MoodTextData
import com.mind.mbs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PersonalTest : AppTestBase() {

    private fun mood(id: Long?, text: String) = MoodTextData(id, text).apply { time = System.currentTimeMillis() }

    private fun list(activity: PersonalActivity, page: Int): RecyclerView {
        val pager = activity.findViewById<android.support.v4.view.ViewPager>(R.id.vpCoupon)
        // Pages come from the pager adapter's fragments; view!! requires the fragment to have
        // created its view.
        return (pager.adapter as PersonalActivity.MyViewPageAdapter).getItem(page).view!!.findViewById(R.id.rclMood)
    }

    private fun texts(list: RecyclerView) = (list.adapter as MoodListAdapter).data.map { it.moodText }

    /**
     * Compares the tab icon's source resource id through Robolectric's drawable shadow.
     */
    private fun icon(tab: TabLayout.Tab, res: Int) = shadowOf(tab.icon).createdFromResId == res

    @Test
    fun personalPageListsPinsCopiesAndDeletesMoods() {
        listOf("first", "second", "third").forEach { MoodStore.insertMyMood(mood(null, it)) }
        MoodStore.addCollectionMood(mood(7, "kept"))
        var activity = launch(PersonalActivity::class.java)
        var mine = list(activity, 0)
        assertEquals(3, mine.adapter!!.itemCount)

        // the pin icon toggles the pin, which is stored and sorts the mood first next time
        val second = (0..2).first { texts(mine)[it] == "second" }
        val pin = mine.findViewHolderForAdapterPosition(second)!!.itemView.findViewById<ImageView>(R.id.ivMoodTop)
        click(pin)
        // The pin icon switches to icon_mood_top at once.
        assertEquals(R.mipmap.icon_mood_top, shadowOf(pin.drawable).createdFromResId)
        activity = launch(PersonalActivity::class.java)
        mine = list(activity, 0)
        assertEquals("second", texts(mine)[0])

        click(mine.findViewHolderForAdapterPosition(0)!!.itemView)
        var dialog = dialog<MoodTextDialog>()
        // On this page, btnCancel puts the mood's text on the clipboard.
        click(dialog.findViewById(R.id.btnCancel))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("second", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click(mine.findViewHolderForAdapterPosition(0)!!.itemView)
        dialog = dialog()
        // For own moods the tool button reads btn_mood_delete; tapping it removes the mood from
        // the list and from MyMood.
        assertEquals(app.getString(R.string.btn_mood_delete), dialog.findViewById<TextView>(R.id.btnTool).text.toString())
        click(dialog.findViewById(R.id.btnTool))
        assertEquals(app.getString(R.string.delete_success), toast())
        assertEquals(2, mine.adapter!!.itemCount)
        assertEquals(listOf("first", "third"), rows("MyMood").sorted())

        // the collection tab: icons follow the selection, and its list loads when it is first shown
        val tabs = activity.findViewById<TabLayout>(R.id.tlCoupon)
        assertTrue(icon(tabs.getTabAt(0)!!, R.mipmap.icon_my_mood_select) && icon(tabs.getTabAt(1)!!, R.mipmap.icon_colle_mood_normal))
        tabs.getTabAt(1)!!.select()
        idle(200)
        assertTrue(icon(tabs.getTabAt(0)!!, R.mipmap.icon_my_mood_normal) && icon(tabs.getTabAt(1)!!, R.mipmap.icon_colle_mood_select))
        assertEquals(listOf("kept"), texts(list(activity, 1)))

        // a pager tells its first page that it is shown before the page has a view
        val early = CollectionMoodFragment().apply { userVisibleHint = true }
        // The visible hint is set before attaching, and the fragment still shows the collected
        // mood once its view exists.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, early).commitNow()
        idle(200)
        assertEquals(listOf("kept"), texts(early.view!!.findViewById(R.id.rclMood)))
    }

    @Test
    fun bothListsPutPinnedMoodsFirst() {
        // collected from c4 to c1, so c1 is the newest
        (1L..4L).forEach { MoodStore.addCollectionMood(mood(it, "c$it").apply { time = 10 - it }) }
        listOf("m1", "m2", "m3", "m4").forEach { MoodStore.insertMyMood(mood(null, it)) }
        settle()
        MoodStore.setCollectionMoodTop(mood(3, "c3").apply { isTop = true }) {}
        MoodStore.getMyMoods { moods -> MoodStore.setMyMoodTop(moods.first { it.moodText == "m2" }.apply { isTop = true }) {} }
        settle()
        val activity = launch(PersonalActivity::class.java)
        assertEquals("m2", texts(list(activity, 0))[0])
        activity.findViewById<TabLayout>(R.id.tlCoupon).getTabAt(1)!!.select()
        idle(200)
        // Pinned c3 comes first, then the rest newest first.
        assertEquals(listOf("c3", "c1", "c2", "c4"), texts(list(activity, 1)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun dividersTakeOnlyTheTwoOrientations() {
        // Orientation 2 is neither accepted value, so the constructor throws.
        DividerItemDecoration(app, 2, false)
    }
}
