/*
 * Draws a line between RecyclerView items, vertical or horizontal, and reserves room for it.
 * getItemOffsets adds getDividerSize() pixels below (vertical) or to the right of (horizontal)
 * each item except the last adapter item. onDraw then paints the drawable into exactly that gap by
 * calling drawVertical or drawHorizontal. The drawable comes from the theme's list divider at
 * construction and can be swapped for a solid color with setDividerColor. setOrientation throws
 * for any value other than the companion's HORIZONTAL (0) and VERTICAL (1).
 */
package com.welnetra.meet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import app.mood.DisplayHelper

@SuppressLint("DuplicateDivider")
class DividerItemDecoration : RecyclerView.ItemDecoration {

    private var divider: Drawable? = null

    private var orientation: Int = 0

    private var dividerSize: Int = 0
    /**
     * When true, drawVertical also skips the last item's line; getItemOffsets does not read this
     * flag.
     */
    private val skipLastItem: Boolean
    private val context: Context
    /**
     * It is never reassigned, so the last item always gets neither a reserved gap nor a drawn
     * line.
     */
    private var hideLastDivider = true

    constructor(context: Context, orientation: Int, skipLastItem: Boolean) {
        this.context = context
        this.skipLastItem = skipLastItem

        // Reads the theme's android:listDivider; index 0 is the only entry of ATTRS, and recycle()
        // must follow once the drawable has been taken.
        val attributes = context.obtainStyledAttributes(ATTRS)
        divider = attributes.getDrawable(0)
        attributes.recycle()

        setOrientation(orientation)
        dividerSize = DisplayHelper.dpToPx(2.0f)
    }

    fun getDividerSize(): Int {
        // A zero size falls back to the drawable's intrinsic height, so the offset and the drawn
        // band both use the same number.
        return if (dividerSize != 0) dividerSize else divider!!.intrinsicHeight
    }

    fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The last adapter item reserves no space in getItemOffsets, so it gets no divider.
            if (hideLastDivider && parent.getChildLayoutPosition(child) == parent.layoutManager!!.itemCount - 1) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams

            // The line starts right after the child's right margin and is as wide as the gap that
            // getItemOffsets reserved.
            val left = child.right + params.rightMargin
            val right = left + getDividerSize()

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    /**
     * Draws a divider below each visible child
     */
    fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // With hideLastDivider the last adapter item gets no divider, matching the zero offset in
        // getItemOffsets; with zero children the range is empty.
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if ((skipLastItem || hideLastDivider) && parent.getChildLayoutPosition(child) == parent.layoutManager!!.itemCount - 1) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Example: child.bottom 200, bottomMargin 4 and size 6 give a band from 204 to 210
            // across the padded width.
            val top = child.bottom + params.bottomMargin
            val bottom = top + getDividerSize()

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (hideLastDivider && itemPosition == parent.adapter!!.itemCount - 1) {
            //最后一项的Decoration设为0，使之不显示分隔线
            outRect.set(0, 0, 0, 0)
            return
        }

        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, getDividerSize())
        } else {
            outRect.set(0, 0, getDividerSize(), 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("invalid orientation")
        }
        this.orientation = orientation
    }

    /**
     * 设置画笔颜色
     */
    fun setDividerColor(color: Int) {
        divider = ColorDrawable(color)
    }

    companion object {
        private var ATTRS = intArrayOf(android.R.attr.listDivider)

        private val HORIZONTAL = 0

        var VERTICAL = 1
    }
}
