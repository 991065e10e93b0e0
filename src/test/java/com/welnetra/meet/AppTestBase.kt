package com.welnetra.meet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.LocaleList
import android.os.Looper
import android.view.View
import api.ApiServer
import app.mood.database
import okhttp3.OkHttpClient
import org.jetbrains.anko.db.select
import org.jetbrains.anko.doAsync
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/**
 * Runs the app from its manifest against one API server stand-in, started before the first app.
 * The app's database helper is a process-wide singleton, so its tables are emptied after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        /**
         * Lazy, so the single server starts once per process and configUrl is set before any app
         * reads it.
         */
        val server: ApiServer by lazy {
            ApiServer(0).apply {
                start()
                System.setProperty("mood.configUrl", configUrl())
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Touching the property starts the server before the class creates its app.
            server
        }
    }

    val app: CustomApplication get() = CustomApplication.instance

    @After
    fun cleanUp() {
        settle()
        CustomApplication.languageChanged = false
        // the activities set the process-wide default locale to the app's language
        LocaleList.setDefault(LocaleList(Locale.US))
        app.database.use { listOf("MyMood", "CollectionMood", "MoodList", "MoodContainer").forEach { delete(it, null, null) } }
        // The server's messages, ad notes and clean flag, and the ads held by the singleton, would
        // otherwise carry into the next test.
        server.messages.clear()
        server.adNotes.clear()
        server.cleanUser = 0
        (field(InterstitialAdManager.getInstance(), "interstitialAds") as MutableList<*>).clear()
    }

    fun field(owner: Any, name: String): Any? =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /**
     * Uses reflection because baseUrl cannot be written from here; the tests show that "" makes
     * requests fail.
     */
    fun setBaseUrl(url: Any?) =
            ApiClient::class.java.getDeclaredField("baseUrl").apply { isAccessible = true }.set(ApiClient, url)

    /** Lets the app's network calls, background work and main-thread posts run until all are done. */
    fun settle() {
        val client = field(ApiClient, "client") as OkHttpClient
        // Six rounds, because each stage can start work in another: a callback may post to the
        // main looper, which may start a new call.
        repeat(6) {
            // Polls every 20 ms until OkHttp has no running or queued call.
            while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) Thread.sleep(20)
            Unit.doAsync { }.get()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun idle(ms: Long) {
        // Advances the main looper's clock so that delayed posts run, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { settle() }

    /** Clicks, then lets 300 ms of the app's time pass, e.g. for a dialog posted after an ad. */
    fun click(view: View) {
        view.performClick()
        idle(300)
    }

    /** MainActivity takes a click only 500 ms (of real time) after the last one. */
    fun clickLater(view: View) {
        // 600 ms of wall time clears the 500 ms guard with some margin.
        Thread.sleep(600)
        click(view)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Dialog> dialog(): T = ShadowDialog.getLatestDialog() as T

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * where defaults to "1", which matches every row; only the text column is read.
     */
    fun rows(table: String, where: String = "1"): List<String> = app.database.use {
        select(table).whereArgs(where).exec {
            val list = ArrayList<String>()
            while (moveToNext()) list.add(getString(getColumnIndexOrThrow("text")))
            list
        }
    }

    fun prefs() = app.getSharedPreferences("appData", Context.MODE_PRIVATE)
}
