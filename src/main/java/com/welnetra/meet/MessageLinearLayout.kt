/*
 * Captures the system window insets on the left, top and right into insets[0..2] and removes them
 * before the normal LinearLayout handling. As a result, the layout is padded only for the bottom
 * inset. API 20 and later deliver these insets through onApplyWindowInsets, and older versions
 * through fitSystemWindows.
 */
package com.welnetra.meet

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.WindowInsets
import android.widget.LinearLayout

class MessageLinearLayout : LinearLayout {

    private val insets: IntArray

    protected override fun fitSystemWindows(insets: Rect): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.insets[0] = insets.left
            this.insets[1] = insets.top
            this.insets[2] = insets.right
            // The Rect is changed in place, so super sees zero on these three sides and keeps only
            // the bottom.
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        return super.fitSystemWindows(insets)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            this.insets[0] = insets.systemWindowInsetLeft
            Log.e("mInsets[0]", "" + this.insets[0])
            this.insets[1] = insets.systemWindowInsetTop
            Log.e("mInsets[1]", "" + this.insets[1])
            this.insets[2] = insets.systemWindowInsetRight
            Log.e("mInsets[2]", "" + this.insets[2])
            // Each inset is logged at error level; the copy passed on keeps only the bottom inset.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom))
        }
        return insets
    }

    constructor(context: Context) : super(context) {
        insets = IntArray(4)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        insets = IntArray(4)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        insets = IntArray(4)
    }
}
