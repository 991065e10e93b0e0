/*
 * Reads the screen width, height and density once, on the first initMetrics call with a non-null
 * context, and keeps them for resolution checks and dp-to-pixel conversion.
 */
package app.mood

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DisplayHelper {
    private var screenWidth: Int = 0
    var screenHeight: Int = 0
        private set
    private var density: Float = 0f

    private var metricsLoaded: Boolean = false

    fun getScreenWidth(): Int {
        return screenWidth
    }

    /**
     * True only for heights from 1921 to 2559 pixels inclusive.
     */
    val isHighResolution: Boolean
        get() = screenHeight in 1921..2559

    fun initMetrics(context: Context?) {
        if (!metricsLoaded && context != null) {
            metricsLoaded = true
            val metrics = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
            density = metrics.density
        }
    }

    fun dpToPx(dp: Float): Int {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28. Before
        // initMetrics the density is 0, so every result is 0.
        return (dp * density + 0.5f).toInt()
    }
}
