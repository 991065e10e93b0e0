/*
 * Binds each saved mood row with its text, a pin icon chosen by isTop, and a timestamp. The
 * timestamp shows a clock time when it falls on today, or a date otherwise. The pin icon is
 * registered for item-child clicks, and when showPopular is set every row also gets the message
 * icon.
 */
package com.welnetra.meet

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mind.mbs.R
import app.mood.model.MoodTextData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MoodListAdapter(moodList: List<MoodTextData?>?,
                      private var showPopular: Boolean = false) : BaseQuickAdapter<MoodTextData, BaseViewHolder>(R.layout.item_mood_list, moodList) {
    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder?, entity: MoodTextData) {
        if (helper != null) {
            helper.setText(R.id.tvMoodText, entity.moodText)
            if (entity.isTop) {
                helper.setImageResource(R.id.ivMoodTop, R.mipmap.icon_mood_top)
            } else {
                helper.setImageResource(R.id.ivMoodTop, R.mipmap.icon_mood_no_top)
            }
            if (isToday(entity.time)) {
                helper.setText(R.id.tvTime, SimpleDateFormat("HH:mm:ss").format(Date(entity.time)))
            } else {
                helper.setText(R.id.tvTime, SimpleDateFormat("yyyy:MM:dd").format(Date(entity.time)))
            }

            // the pin icon fires the adapter's item-child click listener
            helper.addOnClickListener(R.id.ivMoodTop)
            // When false, the row keeps whatever image its layout gives ivPopular.
            if (showPopular) {
                helper.setImageResource(R.id.ivPopular, R.mipmap.icon_main_msg)
            }
        }
    }

    /**
     * Today means the same calendar year and day of year in the device's default time zone; a time
     * from the same day one year earlier fails the year check.
     */
    private fun isToday(time: Long): Boolean {
        val pre = Calendar.getInstance()
        pre.time = Date(System.currentTimeMillis())

        val cal = Calendar.getInstance()
        cal.time = Date(time)

        if (cal.get(Calendar.YEAR) != pre.get(Calendar.YEAR)) {
            return false
        } else if (cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0) {
            return true
        }
        return false
    }
}
