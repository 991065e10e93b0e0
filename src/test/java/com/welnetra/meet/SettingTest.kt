package com.welnetra.meet

import android.widget.ListView
import android.widget.TextView
import com.mind.mbs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SettingTest : AppTestBase() {

    @Test
    fun choosingALanguageSavesItAndRecreatesTheScreensInIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val before = main.get()
        val setting = launch(SettingActivity::class.java)
        val languages = setting.findViewById<ListView>(R.id.lvLanguage)
        assertEquals(0, languages.checkedItemPosition)
        languages.performItemClick(languages.getChildAt(1), 1, 1)
        settle()
        assertEquals("zh", prefs().getString("language", null))
        assertEquals("zh", CustomApplication.language)

        main.pause().stop().restart().start().resume()
        settle()
        assertTrue(main.get() !== before)
        assertEquals("扔瓶子", main.get().findViewById<TextView>(R.id.ivThrow).text.toString())
        ApiClient.insertInfo("你好") { _, _ -> }
        settle()
        assertEquals("zh", server.messages.last().language)
    }
}
