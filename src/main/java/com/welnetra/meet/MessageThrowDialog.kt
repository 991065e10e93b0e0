package com.welnetra.meet

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import app.mood.DisplayHelper
import com.mind.mbs.R

/**
 * Width is 95% of DisplayHelper.getScreenWidth(). The listener setters look up views from the content
 * layout, so they work only after onCreate has run, for example after show().
 */
class MessageThrowDialog(context: Context) : AlertDialog(context, R.style.NoBackGroundDialog) {

    fun setOnCancelListener(func: () -> Unit) {
        val button = findViewById<Button>(R.id.btnCancel)

        button.setOnClickListener {
            func()
        }
    }

    fun setOnThrowListener(func: () -> Unit) {
        val button = findViewById<Button>(R.id.btnThrow)
        button.setOnClickListener {
            func()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = window.attributes
        val w = DisplayHelper.getScreenWidth()
        params.width = (w * 0.95).toInt()
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside an
        // AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        setContentView(R.layout.message_throw_layout)
        // Touching outside does not dismiss the dialog, so typed text is not lost by accident.
        setCanceledOnTouchOutside(false)
    }

    fun getMessageText(): String {
        val et = findViewById<EditText>(R.id.etMsg)
        return et.text.toString()
    }


}
