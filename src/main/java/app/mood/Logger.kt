/*
 * Forwards messages to android.util.Log at four levels; msg.toString() turns a null message into
 * the text "null".
 */
package app.mood

import android.util.Log

object Logger {
    fun log(tag: String, msg: Any?) {
        Log.v(tag, msg.toString())
    }

    fun debug(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    fun info(tag: String, msg: Any?) {
        Log.i(tag, msg.toString())
    }

    fun error(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
