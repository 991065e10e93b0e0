/*
 * Shows a mood text in a dialog that is 95% of the screen width. It has a cancel button and a
 * second "tool" button, and both their labels and click actions are set by the caller. Tapping
 * outside the dialog closes it.
 */
package com.welnetra.meet

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.mood.DisplayHelper
import com.mind.mbs.R

/**
 * The setters find views in mood_text_list_layout, which exists only after onCreate, so call them
 * after show(). Width is 95% of DisplayHelper.getScreenWidth().
 */
class MoodTextDialog(context: Context) : AlertDialog(context, R.style.NoBackGroundDialog) {

    fun setOnCancelListener(func: () -> Unit) {
        val button = findViewById<Button>(R.id.btnCancel)

        button.setOnClickListener {
            func()
        }

    }

    fun setOnToolListener(func: () -> Unit) {
        val button = findViewById<Button>(R.id.btnTool)
        button.setOnClickListener {
            func()
        }
    }

    /**
     * Only changes the label. The click action comes from setOnToolListener.
     */
    fun setToolText(text:String) {
        val button = findViewById<Button>(R.id.btnTool)
        button.text = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = window.attributes
        val w = DisplayHelper.getScreenWidth()
        params.width = (w * 0.95).toInt()
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        setContentView(R.layout.mood_text_list_layout)
        // Unlike MessageThrowDialog, this dialog can be dismissed by touching outside it.
        setCanceledOnTouchOutside(true)
    }

    fun setCancelText(text: String) {
        val button = findViewById<Button>(R.id.btnCancel)
        button.text = text
    }

    fun setMoodText(moodText: String) {
        val tv = findViewById<TextView>(R.id.tvMoodText)
        tv.text = moodText

    }

    /**
     * Reads the TextView directly, so it returns the last text given to setMoodText or the
     * layout's default text.
     */
    fun getMoodText(): String {
        val tv = findViewById<TextView>(R.id.tvMoodText)
        return tv.text.toString()
    }

}
