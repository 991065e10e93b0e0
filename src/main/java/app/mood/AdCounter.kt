/*
 * Keeps per-day ad quotas in the app's "appData" preferences: a remaining show count and a
 * remaining click count for each of the banner, native and interstitial types. resetIfNewDay
 * refills all six counts and stores the current time when the saved time is missing or falls on
 * another calendar day, so it needs to run before hasAdQuota is checked each day. hasAdQuota
 * allows an ad only while both its show count and its click count are above zero. decrementCount
 * and decrementClick each use up one of these counts without going below zero.
 */
package app.mood

import android.content.Context
import com.welnetra.meet.CustomApplication
import java.util.Calendar
import java.util.Date

object AdCounter {
    const val AD_TYPE_BANNER = 1
    const val AD_TYPE_NATIVE = 2
    const val AD_TYPE_INTERSTITIAL = 3

    // 各类广告的剩余展示次数
    const val AD_TYPE_BANNER_OPTION = "banner_count"
    const val AD_TYPE_NATIVE_OPTION = "native_count"
    const val AD_TYPE_INTERSTITIAL_OPTION = "interstitial_count"

    // 各类广告的剩余点击次数
    const val AD_CLICK_TYPE_BANNER_OPTION = "banner_click_count"
    const val AD_CLICK_TYPE_NATIVE_OPTION = "native_click_count"
    const val AD_CLICK_TYPE_INTERSTITIAL_OPTION = "interstitial_click_count"

    private const val TODAY_TIME = "to_day_time"
    private const val TAG_AD = "appData"

    // 如果是新的一天，则重置计数
    fun resetIfNewDay() {
        // A saved time of 0 means no reset has run yet, and isSameDay treats that as a new day.
        val sp = CustomApplication.instance.getSharedPreferences(TAG_AD, Context.MODE_PRIVATE)
        val todayTime = sp.getLong(TODAY_TIME, 0)
        val theSameDay = isSameDay(todayTime)
        if (!theSameDay) {
            // 新的一天
            CustomApplication.instance.getSharedPreferences(TAG_AD, Context.MODE_PRIVATE).edit()
                .apply {
                    // Daily allowances: banner 5 shows and 2 clicks, native 2 shows and 1 click,
                    // interstitial 13 shows and 7 clicks.
                    putInt(AD_TYPE_BANNER_OPTION, 5)
                    putInt(AD_CLICK_TYPE_BANNER_OPTION, 2)
                    putInt(AD_TYPE_NATIVE_OPTION, 2)
                    putInt(AD_CLICK_TYPE_NATIVE_OPTION, 1)
                    putInt(AD_TYPE_INTERSTITIAL_OPTION, 13)
                    putInt(AD_CLICK_TYPE_INTERSTITIAL_OPTION, 7)
                    // 同时更新今日的时间
                    putLong(TODAY_TIME, System.currentTimeMillis())
                    apply()
                }
        }

    }

    // 减少展示次数
    fun decrementCount(adType: Int) {
        // Ad types other than 1, 2 or 3 change nothing here, and decrementClick behaves the same
        // way.
        when (adType) {
            AD_TYPE_BANNER -> {
                decrementPref(AD_TYPE_BANNER_OPTION)
            }
            AD_TYPE_NATIVE -> {
                decrementPref(AD_TYPE_NATIVE_OPTION)
            }
            AD_TYPE_INTERSTITIAL -> {
                decrementPref(AD_TYPE_INTERSTITIAL_OPTION)
            }
        }
    }


    // 减少点击次数
    fun decrementClick(adType: Int) {
        when (adType) {
            AD_TYPE_BANNER -> {
                decrementPref(AD_CLICK_TYPE_BANNER_OPTION)
            }
            AD_TYPE_NATIVE -> {
                decrementPref(AD_CLICK_TYPE_NATIVE_OPTION)
            }
            AD_TYPE_INTERSTITIAL -> {
                decrementPref(AD_CLICK_TYPE_INTERSTITIAL_OPTION)
            }
        }
    }


    private fun decrementPref(key: String) {
        val defaultCount = 2
        val sp = CustomApplication.instance.getSharedPreferences(TAG_AD, Context.MODE_PRIVATE)
        // A missing key reads as 2, so a decrement before any reset stores 1.
        val limitCount = sp.getInt(key, defaultCount)
        val newCount = limitCount - 1
        // A count already at 0 would become -1, so nothing is written and the count stays at 0.
        if (newCount >= 0) {
            CustomApplication.instance.getSharedPreferences(TAG_AD, Context.MODE_PRIVATE).edit()
                .apply {
                    putInt(key, newCount)
                    apply()
                }
        }
    }

    private fun isSameDay(todayTime: Long): Boolean {
        if (todayTime == 0L) {
            return false
        }
        val pre = Calendar.getInstance()
        pre.time = Date(System.currentTimeMillis())
        val cal = Calendar.getInstance()
        cal.time = Date(todayTime)
        // Compares the year first, then the day of the year, in the default time zone, so 31
        // December followed by 1 January counts as a new day.
        return if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
            (cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR)) == 0
        } else {
            false
        }
    }

    /**
     * 是否有广告展示的权限

     * @param adType
     * 1：banner，2：native，3：interstitial，其他：无广告权限。
     * @return
     */
    fun hasAdQuota(adType: Int): Boolean {
        return when (adType) {
            AD_TYPE_BANNER -> {
                hasQuotaFor(AD_TYPE_BANNER_OPTION, AD_CLICK_TYPE_BANNER_OPTION)
            }
            AD_TYPE_NATIVE -> {
                hasQuotaFor(AD_TYPE_NATIVE_OPTION, AD_CLICK_TYPE_NATIVE_OPTION)
            }
            AD_TYPE_INTERSTITIAL -> {
                hasQuotaFor(AD_TYPE_INTERSTITIAL_OPTION, AD_CLICK_TYPE_INTERSTITIAL_OPTION)
            }

            else -> false
        }
    }

    private fun hasQuotaFor(countKey: String, clickKey: String): Boolean {
        val sp = CustomApplication.instance.getSharedPreferences(TAG_AD, Context.MODE_PRIVATE)
        // Missing keys read as 0 here, so every type is denied until the first reset.
        var hasCount = sp.getInt(countKey, 0) > 0
        if (hasCount) {
            hasCount = sp.getInt(clickKey, 0) > 0
        }
        return hasCount
    }


}
