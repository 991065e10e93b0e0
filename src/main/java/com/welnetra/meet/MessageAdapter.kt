/*
 * Binds each message row: its text plus a rank badge, where the first three positions show a medal
 * image and every later row shows its 1-based rank as large text.
 */
package com.welnetra.meet

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mind.mbs.R
import app.mood.model.MoodTextData

class MessageAdapter(moodList: List<MoodTextData>?) : BaseQuickAdapter<MoodTextData, BaseViewHolder>(R.layout.item_message, moodList) {

    override fun convert(helper: BaseViewHolder?, entity: MoodTextData) {
        if (helper != null) {
            // setGone(id, true) shows a view and false hides it, so each branch leaves exactly one
            // of the image and the number visible.
            when (helper.getPosition()) {
                0 -> setPopularRank(helper, R.mipmap.icon_popular_on1)
                1 -> setPopularRank(helper, R.mipmap.icon_popular_on2)
                2 -> setPopularRank(helper, R.mipmap.icon_popular_on3)
                else -> {
                    helper.setGone(R.id.ivPopular, false)
                    helper.setGone(R.id.tvPopular, true)
                    // Three-digit ranks get a smaller font: position 98 shows "99" at 35, and
                    // position 99 shows "100" at 22.
                    if (helper.getPosition() >= 99) {
                        (helper.getView<TextView>(R.id.tvPopular)).setTextSize(22f)
                    } else {
                        (helper.getView<TextView>(R.id.tvPopular)).setTextSize(35f)
                    }
                    helper.setText(R.id.tvPopular, (helper.getPosition() + 1).toString())
                }
            }
            helper.setText(R.id.tvMoodText, entity.moodText)
        }
    }

    private fun setPopularRank(helper: BaseViewHolder, resId: Int) {
        helper.setGone(R.id.ivPopular, true)
        helper.setGone(R.id.tvPopular, false)
        helper.setImageResource(R.id.ivPopular, resId)
    }
}
