/*
 * Lists the user's collected moods and loads them once, the first time the fragment is both
 * visible and has a view. setUserVisibleHint runs the load, and onViewCreated repeats the call for
 * a hint that arrived too early; dataLoaded keeps it to one run. The load shows an interstitial,
 * fetches moods from MoodStore, sorts them and builds the RecyclerView. Tapping a row opens
 * MoodTextDialog to delete or copy the mood, and tapping a child view toggles its top flag.
 */
package com.welnetra.meet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.mood.MoodStore
import app.mood.model.MoodTextData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mind.mbs.R

class CollectionMoodFragment : Fragment() {

    /**
     * Backing list passed to MoodListAdapter. loadMoods only appends to it, so a second load would
     * list every mood twice.
     */
    private val moods : ArrayList<MoodTextData> = ArrayList()
    /**
     * Never reset in this class, so the interstitial and the load run at most once per fragment
     * instance.
     */
    private var dataLoaded = false
    /**
     * Assigned only in setupRecyclerView; reading it before the moods have loaded throws.
     */
    lateinit var adapter : MoodListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mood, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A hint that arrives before onCreateView is taken up again in onViewCreated.
        if (isVisibleToUser && ! this.dataLoaded && view != null) {
            // Set before the delayed load so that another visible hint within the 100 ms cannot
            // start a second load.
            this.dataLoaded = true
            InterstitialAdManager.getInstance().showInterstitial()
            // Deferred by 100 ms on the list view.
            view!!.findViewById<RecyclerView>(R.id.rclMood).postDelayed({
                loadMoods()
            }, 100)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (userVisibleHint) setUserVisibleHint(true)
    }

    private fun loadMoods() {
        MoodStore.getCollectionMoods { moodList ->
            moodList.sortWith(TopTimeComparator)
            moods.addAll(moodList)
            // Runs in the store callback and uses view!! and context!!, so the fragment must still
            // have its view when the moods arrive.
            setupRecyclerView()
        }
    }

    fun setupRecyclerView() {
        val context: Context = this.context!!
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL, false)
        divider.setDividerColor(resources.getColor(R.color.gray))
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rclMood)
        recyclerView.addItemDecoration(divider)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = MoodListAdapter(moods, showPopular = true)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false //去除动画
        adapter.setOnItemClickListener(MoodItemClickListener(this)) //设置点击事件
        adapter.setOnItemChildClickListener(TopToggleListener)// 设置view中的点击事件
    }

    /**
     * item的点击事件
     */
    private class MoodItemClickListener(private val fragment: CollectionMoodFragment) :
            BaseQuickAdapter.OnItemClickListener {

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = adapter.data[position] as MoodTextData
            val context = fragment.context!!
            val dialog = MoodTextDialog(context)
            dialog.show()
            // 删除按钮
            dialog.setOnToolListener {
                dialog.dismiss()
                // moodId!! throws for an item without an id. The row is removed at the position
                // taken when it was tapped, and only after the store reports the delete.
                MoodStore.deleteCollectionMood(item.moodId!!) {
                    Toast.makeText(
                            fragment.context,
                            fragment.getString(R.string.delete_success),
                            Toast.LENGTH_SHORT
                    ).show()
                    adapter.remove(position)
                }
            }
            //复制按钮
            dialog.setOnCancelListener {
                dialog.dismiss()
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the dialog's current text, not item.moodText, under the clip label "app".
                val clip = ClipData.newPlainText("app",dialog.getMoodText())
                clipboard.primaryClip = clip
                Toast.makeText(
                    fragment.context,
                    fragment.getString(R.string.copy_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
            dialog.setMoodText(item.moodText)
            dialog.setToolText(context.getString(R.string.btn_mood_delete))
            dialog.setCancelText(context.getString(R.string.button_copy_text))

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 点击topbtn 的事件
     */
    private object TopToggleListener : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item: MoodTextData = adapter.data[position] as MoodTextData
            // The flag is flipped on the adapter's item first, and the row is redrawn only once
            // MoodStore has stored it.
            item.setTop(!item.isTop())
            MoodStore.setCollectionMoodTop(item) {
                adapter.notifyItemChanged(position)
            }
        }
    }
    private object TopTimeComparator : Comparator<MoodTextData?> {
        /**
         * Example: A has getTop() 1 and time 5, B has getTop() 0 and time 9. compare(A, B) gives
         * -1 and compare(B, A) gives 1, so A sorts first even though it is older. Both items must
         * be non-null.
         */
        override fun compare(item1: MoodTextData?, item2: MoodTextData?): Int {
            // Pinned first, then the newest first; equal top flag and time give 0.
            return if (item2!!.getTop() > item1!!.getTop() || item2.getTop() == item1.getTop() && (item2.getTime() > item1.getTime())) {
                1
            } else if (item2.getTop() == item1.getTop() && item2.getTime() == item1.getTime()) {
                0
            } else  {
                -1
            }
        }
    }
}
