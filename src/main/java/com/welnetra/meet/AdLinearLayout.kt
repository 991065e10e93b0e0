/*
 * Shows a banner ad only when the app config enables ads and banners, the user is not flagged
 * clean and AdCounter still has banner quota; otherwise the layout hides itself. showBanner builds
 * the AdView and requestAd starts the load. When the load succeeds, the listener's onAdLoaded
 * calls embedBanner, which makes the ad this layout's only content. Each load, failure and open is
 * reported through ApiClient.submitAd.
 */
package com.welnetra.meet

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.mood.AdCounter
import app.mood.DisplayHelper
import app.mood.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mind.mbs.R

class AdLinearLayout : LinearLayout{
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val logTag = AdLinearLayout::class.java.simpleName
    private var withMargins = false
    private var bannerView: AdView? = null

    fun applyMargins() {
        // Requires the layout params to be RecyclerView.LayoutParams, so this view must sit in a
        // RecyclerView; any other type makes the cast throw.
        val params = layoutParams as RecyclerView.LayoutParams
        params.topMargin = DisplayHelper.dpToPx(10f)
        params.bottomMargin = DisplayHelper.dpToPx(10f)
    }

    /**
     * 显示横幅广告
     * @param adId 广告 id
     * @param adSize 广告尺寸
     * @param withMargins 是否设置上下边距
     */
    fun showBanner(adId: String, adSize: AdSize = AdSize.BANNER, withMargins: Boolean = false) {
        if (CustomApplication.instance.appConfig.showAd == 1 &&
                CustomApplication.instance.appConfig.adBanner == 1 &&
                AdCounter.hasAdQuota(AdCounter.AD_TYPE_BANNER) &&
                CustomApplication.instance.appConfig.cleanUser != 1) {
            val ad = AdView(context)
            ad.adUnitId = adId
            ad.adSize = adSize
            // Kept in a field because the margins are applied later, in embedBanner, once the ad
            // has loaded.
            this.withMargins = withMargins
            requestAd(ad)
            return
        }
        // If any check fails, no ad is requested and the layout takes no space.
        visibility = View.GONE
    }

    /**
     * 请求广告
     */
    private fun requestAd(adView: AdView) {
        adView.adListener = AdViewListener(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * 将广告放入布局
     */
    private fun embedBanner(adView: AdView) {
        val content = View.inflate(context, R.layout.layout_banner, null)
        val bannerContainer = content.findViewById<RelativeLayout>(R.id.rl_fb_banner)
        // A view that still has a parent cannot be added to another one, so the ad is detached
        // first.
        val parentView = adView.parent as ViewGroup?
        parentView?.removeView(adView)
        bannerContainer.addView(adView)
        // Clears and destroys any previous banner so repeated loads do not stack content.
        bannerView?.destroy()
        bannerView = adView
        removeAllViews()
        addView(content)
        content.visibility = View.VISIBLE
        // Set back to visible because a failed check or a used-up quota may have set this layout
        // to GONE.
        visibility = View.VISIBLE
        if (this.withMargins) {
            applyMargins()
        }
    }

    inner class AdViewListener(private val adView: AdView) : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            Logger.error(logTag, "广告请求成功，但由于缺少广告资源而没有返回广告 ----> $errorCode")
            ApiClient.submitAd(adView.adUnitId, "banner", null, errorCode)

        }


        override fun onAdLoaded() {
            super.onAdLoaded()
            embedBanner(adView)
            ApiClient.submitAd(adView.adUnitId, "banner", 0)

        }

        override fun onAdOpened() {
            super.onAdOpened()
            AdCounter.decrementClick(AdCounter.AD_TYPE_BANNER)  //减少一次广告
            // Each open uses one unit of banner quota. When none is left, the ad is destroyed and
            // the layout hidden, and the open is still reported below.
            if (!AdCounter.hasAdQuota(AdCounter.AD_TYPE_BANNER)) { //广告是否达到上限
                adView.destroy()
                visibility = View.GONE
            }
            ApiClient.submitAd(adView.adUnitId, "banner", 1)
        }
    }
}
