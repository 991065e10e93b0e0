package com.welnetra.view

import android.content.Context
import android.view.View
import app.mood.model.MoodTextData

/**
 * A floating bottle on the sea screen: the message it carries and the slot it occupies.
 */
class MainMsgView(context: Context) : View(context) {
    lateinit var moodText: MoodTextData
    /**
     * The slot this bottle occupies; the tests show that freed slots are refilled oldest first.
     */
    var index = 0
}
