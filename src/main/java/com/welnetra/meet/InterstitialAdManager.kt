/*
 * Keeps one shared pool of loaded interstitial ads and shows them on request. preloadAd and
 * requestInterstitial each pick a random ad unit id from adUnitIds and start a load. A listener
 * adds the ad to interstitialAds once it has loaded. showInterstitial takes the oldest cached ad
 * and stores the caller's close callback in adCloseCallback, which the listener of whichever ad
 * closes then invokes. Open and click events decrement AdCounter quotas and report to ApiClient.
 */
package com.welnetra.meet

import android.support.annotation.StringRes
import app.mood.AdCounter
import app.mood.Logger
import app.mood.MoodTimer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.mind.mbs.R

class InterstitialAdManager {
    companion object {
        /**
         * The instance is built on the first getInstance call, and Kotlin's default lazy mode
         * synchronizes that creation.
         */
        private val instanceHolder: Lazy<InterstitialAdManager> =
            lazy { InterstitialAdManager() }

        fun getInstance() = instanceHolder.value
    }

    /**
     * Holds the close callback from the latest showInterstitial call that actually showed an ad.
     * Both listener types read it on close, and it is not cleared after it is invoked.
     */
    private var adCloseCallback: ((Boolean) -> Unit)? = null

    /**
     * Holds ads whose load succeeded, oldest first. showInterstitial consumes them from index 0.
     */
    private val interstitialAds = ArrayList<InterstitialAd>()

    /**
     * String resource ids, not the ad unit strings themselves. Picking an id removes it, so each
     * id is used once until preloadAd refills the list when it is empty.
     */
    private val adUnitIds = arrayListOf(
        R.string.id1,
        R.string.id2,
        R.string.id3,
        R.string.id4,
        R.string.id5
    )

    private fun resetAdUnitIds() {
        adUnitIds.clear()
        adUnitIds.addAll(
            arrayListOf(
                R.string.id1,
                R.string.id2,
                R.string.id3,
                R.string.id4,
                R.string.id5
            )
        )
    }

    private fun loadInterstitial(adUnitId: String) {

        // Stops a new load once two or more ads are already cached. requestInterstitial does not
        // check this limit.
        if (interstitialAds.size > 1) return

        // Loads only when adInterstitial equals 1 and cleanUser equals 0.
        if (CustomApplication.instance.appConfig.adInterstitial != 1 || CustomApplication.instance.appConfig.cleanUser != 0) {
            return
        }

        val interstitialAd = InterstitialAd(CustomApplication.instance)
        interstitialAd.adUnitId = adUnitId

        val request = AdRequest.Builder().build()

        interstitialAd.loadAd(request)

        interstitialAd.adListener = FullAdListener(interstitialAd)
    }


    /**
     * Returns true only when an ad is shown. On every false path, adClose(false) runs at once, and
     * adCloseCallback keeps its old value.
     */
    fun showInterstitial(adClose: (Boolean) -> Unit = {}): Boolean {
        if (CustomApplication.instance.appConfig.showAd != 1 || !AdCounter.hasAdQuota(AdCounter.AD_TYPE_INTERSTITIAL) || CustomApplication.instance.appConfig.cleanUser != 0) {
            adClose(false)
            return false
        }

        if (interstitialAds.isNotEmpty()) {
            // The head ad is removed before its loaded state is checked. An unloaded head is
            // dropped, and the call falls through to the false path.
            val interstitialAd = interstitialAds.removeAt(0)
            Logger.log("showFull", "adSize ----> ${interstitialAds.size}")
            if (interstitialAd.isLoaded) {
                adCloseCallback = adClose
                interstitialAd.show()
                return true
            }
        }

        adClose(false)
        return false
    }


    fun requestInterstitial(callback: ((Boolean) -> Unit)?): Boolean {
        if (AdCounter.hasAdQuota(AdCounter.AD_TYPE_INTERSTITIAL)) {
            // With an empty list, size 0 gives index 0. That fails the bound check, so the code
            // falls back to id1. requestInterstitial never refills the list.
            val index = randomIndex(adUnitIds.size)

            val adUnitId: Int = if (index < adUnitIds.size) {
                adUnitIds.removeAt(index)
            } else {
                R.string.id1
            }

            Logger.log("getFull", "adUnitId = $adUnitId ----- index = $index")

            val interstitialAd = InterstitialAd(CustomApplication.instance)

            interstitialAd.adUnitId = CustomApplication.instance.getString(adUnitId)

            val request = AdRequest.Builder().build()

            interstitialAd.loadAd(request)

            // Unlike FullAdListener, this listener invokes the caller's callback with true on both
            // load and failure, and tags its ApiClient submissions with "splash".
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    interstitialAds.add(interstitialAd)

                    callback?.invoke(true)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)

                    callback?.invoke(true)

                    ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", null, errorCode, "splash")
                }

                override fun onAdOpened() {
                    super.onAdOpened()

                    AdCounter.decrementCount(AdCounter.AD_TYPE_INTERSTITIAL)
                    ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", 0, null, "splash")
                }

                // A showInterstitial caller that shows this ad gets its close callback here.
                override fun onAdClosed() {
                    adCloseCallback?.invoke(true)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    AdCounter.decrementClick(AdCounter.AD_TYPE_INTERSTITIAL)

                    ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", 1, null, "splash")
                }
            }
        }

        // Reports the quota state after the request, not whether a load was started.
        return AdCounter.hasAdQuota(AdCounter.AD_TYPE_INTERSTITIAL)
    }

    private fun randomIndex(size: Int): Int {
        // Math.random() returns a value in [0, 1), so the index runs from 0 to size minus 1. For
        // example, size 5 gives 0 to 4, and size 0 gives 0.
        val index = (Math.random() * size).toInt()
        Logger.log("random", index)
        return index
    }

    private fun loadAdByStringResource(@StringRes resId: Int) {
        if (CustomApplication.instance.appConfig.showAd != 1 || CustomApplication.instance.appConfig.cleanUser != 0) {
            return
        }
        loadInterstitial(CustomApplication.instance.getString(resId))
    }

    fun preloadAd() {

        if (CustomApplication.instance.appConfig.showAd != 1 || !AdCounter.hasAdQuota(AdCounter.AD_TYPE_INTERSTITIAL) || CustomApplication.instance.appConfig.cleanUser != 0) {
            return
        }

        // The list is refilled before picking, so removeAt always has an element to take.
        if (adUnitIds.isEmpty()) {
            resetAdUnitIds()
        }

        val index = randomIndex(adUnitIds.size)

        val adUnitId: Int = adUnitIds.removeAt(index)

        Logger.log("getFull", "adUnitId = $adUnitId ----- index = $index")

        // The load is posted to MoodTimer.handler instead of running on the calling thread. showAd
        // and cleanUser are checked again when it runs.
        MoodTimer.handler.post {
            loadAdByStringResource(adUnitId)
        }
    }

    /**
     * Attached by loadInterstitial. It adds the ad to the pool only after a successful load.
     */
    inner class FullAdListener(private val interstitialAd: InterstitialAd) : AdListener() {

        override fun onAdLoaded() {
            super.onAdLoaded()
            Logger.log("GpFullAdListener", "onAdLoaded")

            interstitialAds.add(interstitialAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            Logger.log("GpFullAdListener", "onAdFailedToLoad")

            ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", null, errorCode)
        }

        override fun onAdOpened() {
            super.onAdOpened()

            AdCounter.decrementCount(AdCounter.AD_TYPE_INTERSTITIAL)
            Logger.log("GpFullAdListener", "onAdOpened")

            ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", 0)
        }

        override fun onAdClosed() {
            Logger.log("GpFullAdListener", "onAdClosed")
            adCloseCallback?.invoke(true)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            Logger.log("GpFullAdListener", "onAdClicked")

            AdCounter.decrementClick(AdCounter.AD_TYPE_INTERSTITIAL)
            ApiClient.submitAd(interstitialAd.adUnitId, "interstitial", 1)
        }
    }
}
