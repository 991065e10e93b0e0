/*
 * Runs the main screen, where the user throws a typed message or fishes one from the server, and
 * where message bubbles sit at five fixed slots inside flRandom. Bubbles come from MoodTimer and,
 * at start, from MoodStore. Each bubble takes a slot index from freeIndexes or nextIndex, and
 * opening one returns its index before a ConfirmDialog lets the user catch or release it. Most
 * taps pass through checkClickInterval and an interstitial first. Exit needs two back presses
 * within two seconds and a confirming dialog, after which onDestroy ends the process.
 */
package com.welnetra.meet

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import app.mood.DisplayHelper
import app.mood.LocaleHelper
import app.mood.Logger
import app.mood.MoodStore
import app.mood.MoodTimer

import app.mood.model.Coordinate
import app.mood.model.MoodTextData
import app.mood.model.ApiResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.welnetra.view.MainMsgView

import com.mind.mbs.R

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Locale

import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {
    /**
     * Slot to hand out next when no freed slot is waiting; it wraps to 0 once it passes the last
     * coordinate.
     */
    private var nextIndex = 0
    /**
     * Slot indexes returned by opened bubbles, reused in first-in order before nextIndex;
     * duplicates are kept out in openMoodBubble.
     */
    private val freeIndexes = ArrayList<Int>()
    /**
     * Assigned in initCoordinates, so any bubble added before onCreate reaches that call would
     * fail on the uninitialized property.
     */
    private lateinit var coordinates: ArrayList<Coordinate>
    /**
     * Shared by the throw, fish and bubble taps, so a tap on one blocks the others for
     * clickIntervalMs.
     */
    private var lastClickTime = 0L
    private var lastBackPressTime = 0L
    private val clickIntervalMs = 500L
    /**
     * Set only by the exit dialog's confirm button and read in onDestroy.
     */
    private var forceExit = false

    override fun attachBaseContext(base: Context?) {
        // Locale override is applied only on API 24 and up, and skipped while the languageChanged
        // flag is set.
        if (Build.VERSION.SDK_INT >= 24 && !CustomApplication.languageChanged) {
            // base must be non-null here because of the !! assertion.
            val context = LocaleHelper.createLocalizedContext(base!!, Locale(CustomApplication.language))
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(base)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InterstitialAdManager.getInstance().showInterstitial()
        InterstitialAdManager.getInstance().preloadAd()
        Logger.debug("logsss", "onCreate")
        setContentView(R.layout.activity_main)
        // This logs the screen height as DisplayHelper holds it before initMetrics runs on the
        // next lines.
        Logger.info("mainActivity", DisplayHelper.screenHeight)
        DisplayHelper.initMetrics(this)
        // initCoordinates reads DisplayHelper.screenHeight and isHighResolution, so it runs after
        // initMetrics.
        initCoordinates()
        initThrowButton()
        initFishButton()
        ivPopular.setOnClickListener { startActivity(Intent(this, MessageActivity::class.java)) }
        ivDescription.setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }
        ivHead.setOnClickListener {
            startActivity(Intent(this, PersonalActivity::class.java))
        }
        // The timer listener is registered before stored bubbles are restored, and both paths go
        // through addMoodBubble, which stops adding once every slot is filled.
        MoodTimer.moodTimer.setOnNewListener { addMoodBubble(it) }
        restoreMoodBubbles()
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy runs first, so the activity finishes its teardown before exitProcess
        // ends the whole process.
        forceExitIfFlagged()
        Logger.debug("logsss", "onDestroy")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        val currentTimeMillis = System.currentTimeMillis()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 0 ms and 1500 ms give a delta of 1500, which is under 2000, so
            // the interstitial is shown with the exit dialog as its callback. Presses at 0 ms and
            // 2500 ms only show the toast again and reset the timer.
            val delta = currentTimeMillis - lastBackPressTime
            if (delta < 2000) {
                InterstitialAdManager.getInstance().showInterstitial { showExitDialog() }
            } else {
                Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            }

            // Returning true consumes the back key, so the activity is never closed by the default
            // back handling.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("logsss", "onPause")
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("logsss", "onResume")
    }

    override fun onStart() {
        super.onStart()
        Logger.debug("logsss", "onStart")
        flRandom.postDelayed({ flRandom.startHeartBeat() }, 1500)
        // When the flag is set the activity is rebuilt, which re-runs attachBaseContext with the
        // current locale setting; the flag is cleared afterwards.
        if (CustomApplication.languageChanged) {
            recreate()
            CustomApplication.languageChanged = false
        }
    }

    override fun onStop() {
        Logger.debug("logsss", "onStop")
        super.onStop()
        // The heartbeat is stopped here and restarted 1.5 s after each onStart.
        flRandom.stopHeartBeat()
    }

    private fun initThrowButton() {
        ivThrow.setOnClickListener {
            if (checkClickInterval()) {
                // The edit dialog opens only through the interstitial callback. The heartbeat is
                // paused at once, and the next ad is preloaded.
                InterstitialAdManager.getInstance().showInterstitial { showMsgEditDialog() }
                flRandom.pauseHeartBeat()
                InterstitialAdManager.getInstance().preloadAd()
            }
        }
    }

    private fun showNotMsgToast() {
        Toast.makeText(this, getString(R.string.not_msg), Toast.LENGTH_LONG).show()
        // This resets the same screen state as a successful fetch: the background stops taking
        // clicks and the incoming-message image is hidden with its animation cleared.
        viewBg.isClickable = false
        ivMsg.animation = null
        ivMsg.visibility = View.INVISIBLE
    }

    private fun checkClickInterval(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // lastClickTime is updated even when the tap is rejected, so rapid taps keep extending the
        // wait. With taps at 0, 300 and 700 ms, both later taps fail (300 and 400 ms gaps).
        val intervalPassed = currentTimeMillis - lastClickTime >= clickIntervalMs
        lastClickTime = currentTimeMillis
        return intervalPassed
    }

    private fun forceExitIfFlagged() {
        if (forceExit) {
            exitProcess(0)
        }
    }

    private fun showExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.adl_hint))
        builder.setMessage(R.string.adl_msg)
        builder.setNegativeButton(R.string.adl_cancel) { _, _ -> }
        builder.setPositiveButton(R.string.adl_yes
        ) { _, _ ->
            forceExit = true
            finish()
        }
        val exitDialog = builder.create()

        // The dialog cannot be dismissed by back or an outside touch, so the user must pick one of
        // the two buttons.
        exitDialog.setCancelable(false)
        exitDialog.setCanceledOnTouchOutside(false)
        exitDialog.show()
    }

    private fun initCoordinates() {
        // Fixed slots where the message bubbles are placed
        coordinates = arrayListOf(Coordinate(DisplayHelper.dpToPx(10f),
                DisplayHelper.dpToPx(20f)),
                Coordinate(DisplayHelper.dpToPx(30f),
                        DisplayHelper.dpToPx(210f)),
                Coordinate(DisplayHelper.dpToPx(190f),
                        DisplayHelper.dpToPx(120f) * 2),
                Coordinate(DisplayHelper.dpToPx(310f),
                        DisplayHelper.dpToPx(75f) * 2),
                Coordinate(DisplayHelper.dpToPx(170f),
                        DisplayHelper.dpToPx(30f)))
        if (DisplayHelper.isHighResolution) {
            val params = flRandom.layoutParams as RelativeLayout.LayoutParams
            // Example: on a 1920 px tall screen the bubble area is pushed down by 1920 / 4.8 = 400
            // px.
            val marginTop =  DisplayHelper.screenHeight / 4.8
            params.topMargin = marginTop.toInt()
            flRandom.layoutParams = params
            flRandom.requestLayout()
        }
        // This publishes the slot count to the companion object so it can be read without an
        // activity instance.
        coordinateCount = coordinates.size
    }


    private fun addMoodBubble(moodText: MoodTextData) {
        // Locking on the activity keeps two arrivals from both passing the child-count check or
        // taking the same slot.
        synchronized(this) {
            val childCount = flRandom.childCount
            // With five slots and five children already shown, a new message is dropped, not
            // queued.
            if (childCount >= coordinates.size) {
                return
            }
            val mainMsgView = MainMsgView(this)
            mainMsgView.moodText = moodText
            mainMsgView.setBackgroundResource(R.mipmap.icon_main_msg)
            val layoutParams = FrameLayout.LayoutParams(
                    DisplayHelper.dpToPx(110f), DisplayHelper.dpToPx(110f))
            if (freeIndexes.isNotEmpty()) {
                // A freed slot takes priority. Example: with freeIndexes [3, 1] and nextIndex 5,
                // this bubble gets 3, and nextIndex then becomes 4.
                nextIndex = freeIndexes.removeAt(0)
            }
            Logger.info("coordinate", "indexi ----> $nextIndex")

            // Example: after slots 0 to 4 are filled in order, nextIndex is 5, so it wraps to 0.
            if (nextIndex >= coordinates.size) {
                nextIndex = 0
            }
            val coordinate = coordinates[nextIndex]
            mainMsgView.index = nextIndex
            nextIndex++
            layoutParams.leftMargin = coordinate.x
            layoutParams.topMargin = coordinate.y
            mainMsgView.layoutParams = layoutParams
            flRandom.addMsgView(mainMsgView) { view, moodText ->
                if (checkClickInterval()) {
                    openMoodBubble(view, moodText)
                    // The stored container is deleted as soon as the bubble is opened, whether the
                    // user later catches or releases it.
                    MoodStore.deleteMoodContainer(moodText.moodId!!)
                }
            }
        }
    }


    private fun restoreMoodBubbles() {
        // Each stored message is re-added as a bubble, so at most as many as there are slots
        // appear.
        MoodStore.forEachMoodContainer { moodText ->
            addMoodBubble(moodText)
        }
    }

    private fun openMoodBubble(view: View, moodText: MoodTextData) {
        if (view is MainMsgView) {
            // The check keeps a slot from being queued twice if the same bubble is opened again.
            if (!freeIndexes.contains(view.index)) {
                freeIndexes.add(view.index)
            }
        }
        // When an interstitial was shown, the fish dialog is delayed by 100 ms instead of opening
        // at once.
        val adLoaded = InterstitialAdManager.getInstance().showInterstitial()
        InterstitialAdManager.getInstance().preloadAd()
        flRandom.cancelHeartBeat(view)
        if (adLoaded) {
            view.postDelayed({ showFishDialog(view, moodText) }, 100)
        } else {
            showFishDialog(view, moodText)
        }
    }

    private fun saveMoodData(moodText: MoodTextData) {
        MoodStore.addCollectionMood(moodText)
    }

    private fun showFishDialog(view: View?, moodText: MoodTextData) {
        val fishDialog = ConfirmDialog(this)
        fishDialog.show()
        // Catching sends the bubble away with the throw animation, which also removes the view.
        // Without a moodId, the dialog only closes.
        fishDialog.setOnCaughtListener {
            fishDialog.dismiss()
            if (moodText.moodId != null) {
                playThrowAnimation(view, moodText.moodId!!)
            }
            viewBg.isClickable = true
        }
        fishDialog.setOnReleasedListener {
            // Releasing saves the message to the collection and removes the bubble. time is set on
            // moodText after the save call.
            saveMoodData(moodText)
            moodText.time = System.currentTimeMillis()
            view?.let {
                flRandom.removeView(view)
            }
            viewBg.isClickable = false
            fishDialog.dismiss()
        }
        // The message text is assigned after show(), on the dialog already on screen.
        fishDialog.message = moodText.moodText
    }

    private fun showGetMsgAnimation() {
        viewBg.isClickable = true
        ivMsg.visibility = View.VISIBLE
        val animSet = AnimationUtils.loadAnimation(this, R.anim.anim_get_msg)
        ivMsg.startAnimation(animSet)
        animSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The server fetch starts only after the incoming-message animation finishes.
                ApiClient.fetchContent { result, success ->
                    try {
                        if (success) {
                            // The TypeToken keeps the generic type ApiResponse<MoodTextData> so
                            // Gson can build the nested data object.
                            val response = Gson().fromJson<ApiResponse<MoodTextData>>(result,
                                    object : TypeToken<ApiResponse<MoodTextData>>() {}.type)
                            val textData = response.data

                            if (textData != null) {
                                textData.time = System.currentTimeMillis()
                                showFishDialog(null, textData)
                                viewBg.isClickable = false
                                ivMsg.animation = null
                                ivMsg.visibility = View.INVISIBLE
                            } else {
                                showNotMsgToast()
                            }
                        } else {
                            showNotMsgToast()
                        }
                    } catch (e: Exception) {
                        showNotMsgToast()
                    }
                    // This runs on every outcome, so the function panel returns whether or not a
                    // message arrived.
                    showFunPanelLocked()
                }
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
    }

    private fun showFunPanelLocked() {
        setFunVisible(true)
        viewBg.isClickable = false
    }

    private fun initFishButton() {
        ivFishing.setOnClickListener {
            if (checkClickInterval()) {
                InterstitialAdManager.getInstance().showInterstitial { showGetMsgAnimation() }
                flRandom.pauseHeartBeat()
                InterstitialAdManager.getInstance().preloadAd()
            }
        }
    }

    private fun showMsgEditDialog() {
        val dialog = MessageThrowDialog(this)
        dialog.show()
        dialog.setOnCancelListener { dialog.dismiss() }
        dialog.setOnThrowListener {
            // An empty message shows a hint and keeps the dialog open for another try.
            if (dialog.getMessageText().isEmpty()) {
                Toast.makeText(this, getString(R.string.msg_edit), Toast.LENGTH_LONG).show()
                return@setOnThrowListener
            } else {
                dialog.dismiss()
                // A null view and an id of -1 mark the user's own throw, so no bubble is removed.
                playThrowAnimation(null, -1L)
                viewBg.isClickable = true
                val moodText = MoodTextData()
                moodText.time = System.currentTimeMillis()
                moodText.moodText = dialog.getMessageText()
                MoodStore.insertMyMood(moodText)
                // The message is stored locally before it is sent to the server, and the send
                // result is ignored.
                ApiClient.insertInfo(dialog.getMessageText()) { _, _ -> }
            }
        }

    }

    private fun playThrowAnimation(view: View?, moodId: Long) {
        view?.let {
            flRandom.removeView(view)
        }
        val animSet = AnimationUtils.loadAnimation(this, R.anim.throw_send_msg)
        ivMsg.visibility = View.VISIBLE
        ivMsg.startAnimation(animSet)
        // The function panel stays hidden for the length of the animation and is shown again in
        // onAnimationEnd.
        setFunVisible(false)
        animSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The toast appears whenever no bubble view was passed in. That covers the user's
                // own throw and catching a fetched message.
                if (view == null) {
                    Toast.makeText(this@MainActivity, getString(R.string.throw_msg), Toast.LENGTH_LONG).show()
                }
                viewBg.isClickable = false
                ivMsg.animation = null
                ivMsg.visibility = View.INVISIBLE
                setFunVisible(true)
                flRandom.startHeartBeat()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }


    private fun setFunVisible(visibility: Boolean) {
        if (visibility) {
            llFun.visibility = View.VISIBLE
        } else {
            llFun.visibility = View.GONE
        }
    }

    companion object {
        /**
         * This stays 0 until the first onCreate runs initCoordinates.
         */
        private var coordinateCount = 0

        fun getCoordinateCount(): Int = coordinateCount
    }
}
