/*
 * Frame layout of clickable bottle views, with a beating flag that decides whether each child,
 * including children added later, runs an endless pulse. startHeartBeat sets the flag and pulses
 * the existing children. pauseHeartBeat only clears the current animations, so children added
 * afterwards still pulse. stopHeartBeat clears the flag as well.
 */
package com.welnetra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import app.mood.model.MoodTextData

/**
 * Holds the floating bottles; while the heart beat runs each bottle pulses.
 */
class RandomFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var beating = false

    fun addMsgView(view: MainMsgView, onClick: (View, MoodTextData) -> Unit) {
        // moodText is read inside the listener, so the click passes the message the view holds at
        // click time.
        view.setOnClickListener { onClick(it, view.moodText) }
        addView(view)
        if (beating) {
            beat(view)
        }
    }

    fun startHeartBeat() {
        beating = true
        for (i in 0 until childCount) {
            beat(getChildAt(i))
        }
    }

    fun pauseHeartBeat() {
        for (i in 0 until childCount) {
            cancelHeartBeat(getChildAt(i))
        }
    }

    fun stopHeartBeat() {
        beating = false
        pauseHeartBeat()
    }

    fun cancelHeartBeat(view: View) {
        view.clearAnimation()
    }

    private fun beat(view: View) {
        // Scales from 100% to 110% about the view's centre; with REVERSE and INFINITE, one
        // swell-and-shrink cycle takes 1600 ms.
        val pulse = ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        pulse.duration = 800
        pulse.repeatCount = Animation.INFINITE
        pulse.repeatMode = Animation.REVERSE
        view.startAnimation(pulse)
    }
}
