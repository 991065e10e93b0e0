/*
 * Shows the user's own moods in a list, ordered by a larger top value first and then by newer
 * time. A MoodStore callback started from onCreateView sorts the received moods and appends them
 * to the shared moods list, and only then builds the RecyclerView and adapter. Tapping a row opens
 * a MoodTextDialog that deletes the mood or copies its text, and a child click flips the mood's
 * isTop flag and saves it.
 */
package com.welnetra.meet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import app.mood.model.MoodTextData
import app.mood.MoodStore
import com.mind.mbs.R
import kotlinx.android.synthetic.main.fragment_mood.*
import java.util.ArrayList

class MyMoodFragment : Fragment() {
    private val moods = ArrayList<MoodTextData>()
    /**
     * Assigned only in setupRecyclerView, so reading it before the MoodStore callback has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MoodListAdapter
    private fun loadMoods() {
        MoodStore.getMyMoods {
            // The received list is sorted before it is appended, so moods holds the ordered
            // result.
            it.sortWith(MoodTopComparator)
            moods += it
            setupRecyclerView()
        }
    }

    fun setupRecyclerView() {
        val divider = DividerItemDecoration(
            context!!,
            DividerItemDecoration.VERTICAL, false
        )
        divider.setDividerColor(resources.getColor(R.color.gray))
        rclMood.addItemDecoration(divider)
        rclMood.layoutManager =
                LinearLayoutManager(context!!)
        adapter = MoodListAdapter(moods)
        // The cast to SimpleItemAnimator that follows turns off change animations, so
        // notifyItemChanged from ToggleTopListener rebinds the row without a cross-fade.
        rclMood.adapter = adapter
        (rclMood.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        adapter.setOnItemClickListener(MoodItemClickListener(this))
        adapter.setOnItemChildClickListener(ToggleTopListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_mood, container, false)
        // Loading starts here, and rclMood is only touched once the MoodStore callback runs.
        loadMoods()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    internal class MoodItemClickListener(private val fragment: MyMoodFragment) :
            BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            val moodData = adapter.data[position] as MoodTextData
            val dialog = MoodTextDialog(fragment.context!!)
            dialog.show()
            dialog.setOnToolListener {
                dialog.dismiss()
                // moodId must be non-null here, and the row removed is the one at the position
                // captured when the item was clicked.
                MoodStore.deleteMyMood(moodData.moodId!!) {
                    Toast.makeText(
                            fragment.context,
                            fragment.getString(R.string.delete_success),
                            Toast.LENGTH_SHORT
                    ).show()
                    adapter.remove(position)
                }

            }
            dialog.setOnCancelListener {
                dialog.dismiss()
                val clipboard =
                        fragment.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text is whatever the dialog currently shows, which is set below from
                // moodText.
                val clipData = ClipData.newPlainText("app", dialog.getMoodText())
                clipboard.primaryClip = clipData
                Toast.makeText(
                        fragment.context,
                        fragment.getString(R.string.copy_success),
                        Toast.LENGTH_SHORT
                ).show()
            }
            // Labels and text are filled in after show(); the tool button deletes and the cancel
            // button copies.
            dialog.setToolText(fragment.context!!.getString(R.string.btn_mood_delete))
            dialog.setCancelText(fragment.context!!.getString(R.string.button_copy_text))
            dialog.setMoodText(moodData.moodText)


        }
    }

    // Sorts moods with a higher top value first, then the newest first
    private object MoodTopComparator : Comparator<MoodTextData> {
        override fun compare(o1: MoodTextData, o2: MoodTextData): Int {
            // Example: o1 top 0 and o2 top 1 give 1, so o2 sorts first; with equal top, o2 time 5
            // and o1 time 3 also give 1; only equal top and time give 0.
            return if (o2.top > o1.top || o2.top == o1.top && o2.time > o1.time) 1
                    else if (o2.top == o1.top && o2.time == o1.time) 0 else -1
        }
    }

    private object ToggleTopListener : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            val moodData = adapter.data[position] as MoodTextData
            // The flag is flipped in memory before saving, and the list is not re-sorted, so the
            // row keeps its place.
            moodData.isTop = !moodData.isTop
            MoodStore.setMyMoodTop(moodData) {
                adapter.notifyItemChanged(position)
            }

        }

    }
}
