package com.welnetra.meet

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.mood.DisplayHelper
import com.mind.mbs.R

/**
 * Shows a caught bottle's message. Like MoodTextDialog, the views exist only after onCreate, so
 * set the message and listeners after show().
 */
class ConfirmDialog(context: Context) : AlertDialog(context, R.style.NoBackGroundDialog) {

    /**
     * Reading or writing before show() fails, because tvMessage exists only after onCreate.
     */
    var message: String
        get() = findViewById<TextView>(R.id.tvMessage).text.toString()
        set(value) {
            findViewById<TextView>(R.id.tvMessage).text = value
        }

    /**
     * The button that throws the bottle back into the sea.
     */
    fun setOnCaughtListener(func: () -> Unit) {
        findViewById<Button>(R.id.btnCaught).setOnClickListener { func() }
    }

    /**
     * The button that keeps the bottle in the collection.
     */
    fun setOnReleasedListener(func: () -> Unit) {
        findViewById<Button>(R.id.btnReleased).setOnClickListener { func() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width is 95% of the screen, truncated; for example, 1080 px gives 1026 px.
        window.attributes.width = (DisplayHelper.getScreenWidth() * 0.95).toInt()
        setContentView(R.layout.confirm_dialog_layout)
        // A tap outside no longer closes it; the buttons or the back key still can.
        setCanceledOnTouchOutside(false)
    }
}
