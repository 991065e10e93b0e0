/*
 * Tests ad gating against the local API server. Interstitial shows are counted from the ad notes
 * the server records. Daily quotas are read from the appData preferences. The counter's reset,
 * floor and click rules are called directly. The shared base clears recorded notes and loaded
 * interstitials after each test, so every test starts without a loaded ad.
 */
package com.welnetra.meet

import android.content.Context
import app.mood.AdCounter
import com.mind.mbs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdsTest : AppTestBase() {

    /**
     * Counts recorded notes whose JSON has adType interstitial and adTimes 0, which these tests
     * treat as one interstitial shown.
     */
    private fun interstitialsShown() = server.adNotes.count { it.contains("\"adType\":\"interstitial\"") && it.contains("\"adTimes\":0") }

    @Test
    fun anInterstitialShowsBeforeTheActionWithinTheDailyQuota() {
        val activity = launch(MainActivity::class.java)
        // each action loads an ad for the next one
        click(activity.findViewById(R.id.ivThrow))
        dialog<MessageThrowDialog>().dismiss()
        // Baselines are taken after the first throw, so the second throw is measured as a
        // difference: one more show and a quota one lower.
        val shown = interstitialsShown()
        val quota = prefs().getInt(AdCounter.AD_TYPE_INTERSTITIAL_OPTION, 0)
        clickLater(activity.findViewById(R.id.ivThrow))
        assertEquals(shown + 1, interstitialsShown())
        assertEquals(quota - 1, prefs().getInt(AdCounter.AD_TYPE_INTERSTITIAL_OPTION, 0))
        // The throw dialog still opens, so the ad runs before the action and does not replace it.
        assertTrue(dialog<MessageThrowDialog>().isShowing)
        dialog<MessageThrowDialog>().dismiss()

        // no quota left, or a user marked clean: the action runs without an ad
        prefs().edit().putInt(AdCounter.AD_TYPE_INTERSTITIAL_OPTION, 0).commit()
        clickLater(activity.findViewById(R.id.ivThrow))
        // The quota is put back to 5, so only cleanUser = 1 can explain why the next throw shows
        // no ad.
        prefs().edit().putInt(AdCounter.AD_TYPE_INTERSTITIAL_OPTION, 5).commit()
        app.appConfig.cleanUser = 1
        clickLater(activity.findViewById(R.id.ivThrow))
        // Still shown + 1: neither the zero-quota throw nor the clean-user throw added a show.
        assertEquals(shown + 1, interstitialsShown())
        assertTrue(dialog<MessageThrowDialog>().isShowing)
    }

    @Test
    fun anAdLoadedOnRequestTellsItsShowerWhenItCloses() {
        settle()
        val manager = InterstitialAdManager.getInstance()
        // Loads an ad with no pending action; showInterstitial returns true only if an ad is
        // ready, and its callback receives true once the ad closes.
        manager.requestInterstitial(null)
        settle()
        var closed: Boolean? = null
        assertTrue(manager.showInterstitial { closed = it })
        settle()
        assertEquals(true, closed)
    }

    @Test
    fun quotasResetOnANewDayAndStopAtZero() {
        val sp = app.getSharedPreferences("appData", Context.MODE_PRIVATE)
        // Moving the stored day back by 86,400,000 ms, one day, makes the next reset see a new day
        // and refill the quotas to 5 banners and 13 interstitials.
        sp.edit().putLong("to_day_time", System.currentTimeMillis() - 86_400_000L)
                .putInt(AdCounter.AD_TYPE_BANNER_OPTION, 0).commit()
        AdCounter.resetIfNewDay()
        assertEquals(5, sp.getInt(AdCounter.AD_TYPE_BANNER_OPTION, 0))
        assertEquals(13, sp.getInt(AdCounter.AD_TYPE_INTERSTITIAL_OPTION, 0))

        // A second reset on the same day leaves a zeroed quota at 0.
        sp.edit().putInt(AdCounter.AD_TYPE_BANNER_OPTION, 0).commit()
        AdCounter.resetIfNewDay()
        assertEquals(0, sp.getInt(AdCounter.AD_TYPE_BANNER_OPTION, -1))
        assertFalse(AdCounter.hasAdQuota(AdCounter.AD_TYPE_BANNER))
        // Decrementing at zero keeps the count at 0 instead of going negative.
        AdCounter.decrementCount(AdCounter.AD_TYPE_BANNER)
        assertEquals(0, sp.getInt(AdCounter.AD_TYPE_BANNER_OPTION, -1))

        // both shows and clicks must be left
        AdCounter.decrementClick(AdCounter.AD_TYPE_NATIVE)
        // After one click decrement, the native click count reads 0, and that alone blocks native
        // ads while interstitials keep their quota; an unknown type such as 9 has none.
        assertEquals(0, sp.getInt(AdCounter.AD_CLICK_TYPE_NATIVE_OPTION, -1))
        assertFalse(AdCounter.hasAdQuota(AdCounter.AD_TYPE_NATIVE))
        assertTrue(AdCounter.hasAdQuota(AdCounter.AD_TYPE_INTERSTITIAL))
        assertFalse(AdCounter.hasAdQuota(9))
    }
}
