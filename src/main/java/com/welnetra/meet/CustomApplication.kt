package com.welnetra.meet

import android.content.Context
import android.os.Build
import android.support.multidex.MultiDexApplication
import app.mood.AdCounter
import app.mood.DisplayHelper
import app.mood.LocaleHelper
import app.mood.MoodStore
import app.mood.MoodTimer
import app.mood.model.AppConfig
import app.mood.model.User
import com.google.android.gms.ads.MobileAds
import java.util.Locale

class CustomApplication : MultiDexApplication() {
    /**
     * Holds the current application instance and the app language
     */
    companion object {
        lateinit var instance: CustomApplication
            private set

        lateinit var language: String
        var languageChanged = false
    }
    /**
     * Both values are fixed in code rather than read from the package info.
     */
    val variant = "three"
    val versionName = "1.0.7"
    // Its JVM getter is renamed so that it does not override Context's own getUserId().
    @get:JvmName("getAppUserId")
    var userId = 0
    var appConfig = AppConfig()
    var userInfo = User()

    override fun onCreate() {
        super.onCreate()

        //单例
        instance = this
        //Retrieves user information from the local cache
        val appData = getSharedPreferences("appData", Context.MODE_PRIVATE)
        // 0 means no cached user.
        userId = appData.getInt("userId", 0)
        //初始化一些信息
        DisplayHelper.initMetrics(this)

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        language = appData.getString("language", "")!!
        // Below Android N the saved locale is applied here at startup; on N and later this block
        // is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (language.isNotEmpty()) {
                val userLocale = Locale(language)
                LocaleHelper.applyLocale(userLocale, this)
            }
        }
        // An empty saved language falls back to the device default, so language is never empty
        // after onCreate.
        if (language.isEmpty()) {
            language = Locale.getDefault().language
        }
        //初始化广告计数器
        AdCounter.resetIfNewDay()
        // The default bottles fill the sea and the queue on the first start only.
        if (!appData.getBoolean("seeded", false)) {
            MoodStore.seedDefaultMoods()
            MoodStore.seedMoreDefaultMoods()
            appData.edit().putBoolean("seeded", true).apply()
        }
        // The config brings baseUrl; the timer's first refill waits for it.
        ApiClient.fetchApiInfo { _, success ->
            if (success) {
                MoodTimer.moodTimer.start()
            }
        }
    }
}
