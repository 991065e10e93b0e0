/*
 * End-to-end tests of the sea screen. Launching MainActivity fetches the config, registers a user
 * and seeds bottles. The tests then tap bottles and buttons and advance the main looper's clock to
 * drive the mood timer. Results are read from the bottle views, the database tables, the
 * preferences, toasts and the local server's records.
 */
package com.welnetra.meet

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import app.mood.DisplayHelper
import app.mood.MoodTimer
import app.mood.database
import com.mind.mbs.R
import com.welnetra.view.MainMsgView
import com.welnetra.view.RandomFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainScreenTest : AppTestBase() {

    /**
     * Bottles are the sea layout's children in insertion order, so last() is the most recently
     * added bottle.
     */
    private fun bubbles(activity: MainActivity): List<MainMsgView> {
        val sea = activity.findViewById<RandomFrameLayout>(R.id.flRandom)
        return (0 until sea.childCount).map { sea.getChildAt(it) as MainMsgView }
    }

    private fun texts(activity: MainActivity) = bubbles(activity).map { it.moodText.moodText }

    @Test
    fun startFetchesConfigRegistersAndFillsTheSeaWithTheDefaultBottles() {
        val activity = launch(MainActivity::class.java)
        // The launch must have stored the base URL that the config endpoint returned.
        assertEquals(server.baseUrl(), app.appConfig.url)
        // The server's newest registered user is taken to be the one this launch created.
        val userId = server.users.values.last()
        assertEquals(userId, app.userId)
        assertEquals(userId, prefs().getInt("userId", 0))
        // The stored name is built from the id; for example, id 3 gives "User 3".
        assertEquals("User $userId", prefs().getString("name", null))
        // Expects message1 through message5 in order, which relies on those string resource ids
        // being consecutive.
        assertEquals((1..5).map { app.getString(R.string.message1 + it - 1) }, texts(activity))
        // The other ten default messages wait in the MoodList queue.
        assertEquals(10, rows("MoodList").size)
    }

    @Test
    fun theTimerMovesQueuedBottlesToTheSeaAndRefillsTheQueueFromTheServer() {
        val activity = launch(MainActivity::class.java)
        // Catching the third bottle (index 2 in the list) throws it back, which frees its slot and
        // leaves 4 rows at sea.
        click(bubbles(activity)[2])
        click(dialog<ConfirmDialog>().findViewById(R.id.btnCaught))
        assertEquals(4, rows("MoodContainer").size)
        // the 10 s second fetch of the timer's start moves the first queued bottle into the freed slot
        idle(10_000)
        assertEquals(app.getString(R.string.message6), bubbles(activity).last().moodText.moodText)
        // message6, the first queued default, takes slot 2, the one just freed; the sea is back to
        // 5 and the queue drops from 10 to 9.
        assertEquals(2, bubbles(activity).last().index)
        assertEquals(5, rows("MoodContainer").size)
        assertEquals(9, rows("MoodList").size)
        // with 5 bottles at sea nothing more leaves the queue; with 3 or fewer queued, the server refills it
        app.database.use { execSQL("delete from MoodList where rowid not in (select rowid from MoodList limit 3)") }
        server.addMessage("en", "from the server")
        // The zh message must not arrive; only the en one is expected after the three kept rows.
        server.addMessage("zh", "not in this language")
        MoodTimer.moodTimer.start()
        settle()
        assertEquals(listOf("from the server"), rows("MoodList").drop(3))
        // a new start shows the bottles stored at sea
        assertEquals(texts(activity).sorted(), texts(launch(MainActivity::class.java)).sorted())
    }

    @Test
    fun aBubbleOpensItsMessageToThrowBackOrKeep() {
        val activity = launch(MainActivity::class.java)
        val first = bubbles(activity)[0]
        click(first)
        val fish = dialog<ConfirmDialog>()
        assertEquals(app.getString(R.string.message1), fish.message)
        // Throwing back removes the bubble and stores nothing in the collection.
        click(fish.findViewById(R.id.btnCaught))
        assertFalse(fish.isShowing)
        assertFalse(first in bubbles(activity))
        assertTrue(rows("CollectionMood").isEmpty())

        val second = bubbles(activity)[0]
        clickLater(second)
        // Keeping removes the bubble and stores its message in CollectionMood; after two removals,
        // 3 bottles remain in MoodContainer.
        click(dialog<ConfirmDialog>().findViewById(R.id.btnReleased))
        assertFalse(second in bubbles(activity))
        assertEquals(listOf(app.getString(R.string.message2)), rows("CollectionMood"))
        assertEquals(3, rows("MoodContainer").size)
    }

    @Test
    fun freedSlotsAreReusedOldestFirst() {
        val activity = launch(MainActivity::class.java)
        // Frees slot 3 first, then slot 1, so the refill order shows whether the first-freed slot
        // is reused first.
        for (slot in listOf(3, 1)) {
            clickLater(bubbles(activity).first { it.index == slot })
            click(dialog<ConfirmDialog>().findViewById(R.id.btnCaught))
        }
        MoodTimer.moodTimer.start()
        idle(10_000)
        val added = bubbles(activity).takeLast(2)
        // Slot 3 refills before slot 1.
        assertEquals(listOf(3, 1), added.map { it.index })
        val params = added[0].layoutParams as FrameLayout.LayoutParams
        // Slot 3 is expected 310 dp from the left edge and two 75 dp rows down.
        assertEquals(DisplayHelper.dpToPx(310f), params.leftMargin)
        assertEquals(DisplayHelper.dpToPx(75f) * 2, params.topMargin)
    }

    @Test
    fun throwingNeedsTextThenStoresAndUploadsTheBottle() {
        val activity = launch(MainActivity::class.java)
        click(activity.findViewById(R.id.ivThrow))
        val edit = dialog<MessageThrowDialog>()
        // Throwing with an empty field shows the msg_edit toast and keeps the dialog open.
        click(edit.findViewById(R.id.btnThrow))
        assertEquals(app.getString(R.string.msg_edit), toast())
        assertTrue(edit.isShowing)

        edit.findViewById<EditText>(R.id.etMsg).setText("a calm day")
        click(edit.findViewById(R.id.btnThrow))
        assertFalse(edit.isShowing)
        assertEquals(listOf("a calm day"), rows("MyMood"))
        val sent = server.messages.last()
        // The upload carries the text, language en and the user id as a string.
        assertEquals(listOf("a calm day", "en", app.userId.toString()), listOf(sent.text, sent.language, sent.userId))
        // 1.5 s of app time lets the throw_msg toast appear and leaves llFun visible.
        idle(1500)
        assertEquals(app.getString(R.string.throw_msg), toast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llFun).visibility)
    }

    @Test
    fun fishingShowsARandomServerMessageOrSaysThereIsNone() {
        val activity = launch(MainActivity::class.java)
        // With no server messages, fishing ends in the not_msg toast after 1.5 s.
        click(activity.findViewById(R.id.ivFishing))
        idle(1500)
        assertEquals(app.getString(R.string.not_msg), toast())

        server.addMessage("en", "caught me")
        // Once the server holds one en message, fishing shows exactly that message in the dialog.
        clickLater(activity.findViewById(R.id.ivFishing))
        idle(1500)
        val fish = dialog<ConfirmDialog>()
        assertTrue(fish.isShowing)
        assertEquals("caught me", fish.message)
    }

    @Test
    fun backTwiceWithinTwoSecondsAsksToExit() {
        val activity = launch(MainActivity::class.java)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press only shows msg_exit; a second one within two seconds opens the exit
        // dialog, whose positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(app.getString(R.string.msg_exit), toast())
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        settle()
        val exit = dialog<AlertDialog>()
        click(exit.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(activity.isFinishing)
    }
}
