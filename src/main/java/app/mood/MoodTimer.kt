/*
 * Moves mood texts to the screen on the main looper. When the stored list has 3 or fewer entries,
 * it refills the list from the server. While the container holds fewer than
 * MainActivity.getCoordinateCount() entries, it moves the first list entry into the container and
 * notifies the listener. Creating the singleton starts the repeating timer.
 */
package app.mood

import android.os.Handler
import android.os.Looper
import app.mood.model.MoodTextData
import com.welnetra.meet.ApiClient
import com.welnetra.meet.MainActivity

class MoodTimer {
    private var onNewListener: ((MoodTextData) -> Unit)? = null
    private var fetching = false

    companion object {
        private val instanceLazy = lazy { MoodTimer() }
        private val mainHandler = Handler(Looper.getMainLooper())
        val handler: Handler get() = mainHandler
        val moodTimer: MoodTimer get() = instanceLazy.value
    }

    init {
        scheduleTick()
    }

    fun setOnNewListener(onNewListen:((MoodTextData) -> Unit)){
        onNewListener = onNewListen
    }

    fun start() {
        // Refills right away and once more after 10 seconds, alongside the timer.
        fetchMoods(true)
        mainHandler.postDelayed(Runnable {
            fetchMoods(true)
        }, 10000L)
    }


    // 1 到 2 分钟后拉取一次，并继续调度下一次
    private fun scheduleTick() {
        // The delay is 1 minute when the current millisecond count is even and 2 minutes when it
        // is odd, and each tick schedules the next one.
        val delayMinutes = System.currentTimeMillis() % 2 + 1
        mainHandler.postDelayed(Runnable {
            fetchMoods(false)
            scheduleTick()
            Logger.log("postDelayed", "执行了")
        }, delayMinutes * 60 * 1000)
    }

    private fun fetchMoods(force: Boolean) {
        MoodStore.getMoodListCount { count ->
            if (count <= 3 && !fetching) {
                fetching = true
                ApiClient.fetchContentList { str, success ->
                    if (success) {
                        MoodStore.importMoodsFromJson(str)
                    }
                    fetching = false
                }
            }
        }
        MoodStore.getMoodContainerCount { count ->
            if (count < MainActivity.getCoordinateCount()) {
                MoodStore.popFirstMoodList { data ->
                    showMood(data)
                }
            }
        }

    }

    private fun showMood(moodText: MoodTextData) {
        MoodStore.addMoodContainer(moodText) {
            Logger.log("postDelayed", "新瓶子")
            onNewListener?.invoke(moodText)
        }
    }
}
