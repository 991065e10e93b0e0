package com.welnetra.meet

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.mind.mbs.R
import com.welnetra.view.MainMsgView
import com.welnetra.view.RandomFrameLayout
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * Starts the app as the launcher does, against the API server stand-in, prints what the sea screen
 * shows and writes target/screenshot.png. Run by the README's start command; not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h780dp")
class Launcher : AppTestBase() {

    @Test
    fun start() {
        // Starts whichever activity the manifest marks as the launcher, rather than naming one.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // 2 s of app time lets the start-up requests and the first bottles finish.
        idle(2000)
        println("Registered user id: ${app.userId}")
        val sea = activity.findViewById<RandomFrameLayout>(R.id.flRandom)
        for (i in 0 until sea.childCount) {
            // Every child at sea is expected to be a MainMsgView; the cast fails otherwise.
            println("Bottle at sea: " + (sea.getChildAt(i) as MainMsgView).moodText.moodText)
        }
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Lossless PNG; the target directory must already exist or the stream fails to open.
        FileOutputStream("target/screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
