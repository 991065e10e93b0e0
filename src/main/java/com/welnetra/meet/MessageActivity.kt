package com.welnetra.meet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.mood.model.ApiResponse
import app.mood.model.MoodTextData
import app.mood.LocaleHelper
import app.mood.MoodStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mind.mbs.R
import java.util.Locale

class MessageActivity : AppCompatActivity() {

    private var totalCount = 0

    private val moodList = ArrayList<MoodTextData>()

    override fun attachBaseContext(newBase: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the activity context is rebuilt with the app's language locale; older
            // versions keep the system locale.
            super.attachBaseContext(LocaleHelper.createLocalizedContext(newBase!!, Locale(CustomApplication.language)))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        val adBanner = findViewById<AdLinearLayout>(R.id.adBanner)
        adBanner.showBanner(getString(R.string.id10))

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // Starts the first page request with offset 0 before the adapter exists; the callback must
        // not run before the adapter is set below.
        loadMoods()

        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL, false)
        decoration.setDividerColor(resources.getColor(R.color.gray))
        findViewById<RecyclerView>(R.id.rclMood).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.rclMood).layoutManager = LinearLayoutManager(this)
        adapter = MessageAdapter(moodList)
        findViewById<RecyclerView>(R.id.rclMood).adapter = adapter
        // The load-more callback requests the next page, offset by the number of items loaded so
        // far.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadMoods()
        }, findViewById<RecyclerView>(R.id.rclMood))

        adapter.setOnItemClickListener(MoodItemClickListener(this))
    }

    private fun loadMoods() {
        ApiClient.fetchPageList(totalCount) { data: String, isSuccess: Boolean ->
            if (isSuccess) {
                try {
                    // Parses the whole response; any parse or view error is caught below and shown
                    // as a failed load.
                    val dataList = Gson().fromJson<ApiResponse<List<MoodTextData>>>(data, object : TypeToken<ApiResponse<List<MoodTextData>>>() {}.type).data
                    // A null data field is a failed load.
                    if (dataList == null) {
                        showLoadFailed()
                        return@fetchPageList
                    }
                    // An empty page shows the no-data text; on later pages this text is set on the
                    // hidden loading panel and the loader is told no more data follows.
                    if (dataList.isEmpty()) {
                        findViewById<TextView>(R.id.tvLoadText).text = getString(R.string.page_not_data)
                        findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
                        adapter.loadMoreEnd()
                        return@fetchPageList
                    }
                    // The offset advances by the items received, e.g. 20 then 40 after two full
                    // pages.
                    totalCount += dataList.size
                    // First page: swap the loading panel for the list and replace the adapter
                    // data.
                    if (adapter.data.size <= 0) {
                        findViewById<LinearLayout>(R.id.llLoad).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rclMood).visibility = View.VISIBLE
                        adapter.setNewData(dataList)
                    } else {
                        // a page shorter than 20 items is the last one
                        if (dataList.size < 20) {
                            adapter.addData(dataList)
                            // Short page: the loader is told no more data follows.
                            adapter.loadMoreEnd()
                        } else {
                            adapter.addData(dataList)
                            // Full page: the loader is told this load finished and more may come.
                            adapter.loadMoreComplete()
                        }
                    }
                } catch (e: Exception) {
                    showLoadFailed()
                }
            } else {
                showLoadFailed()
            }
        }
    }

    /**
     * Before the first page the loading panel shows the failure; after it the loader is told, so
     * that it asks for the page again. A failed request can call back before the adapter is set.
     */
    private fun showLoadFailed() {
        if (totalCount == 0) {
            findViewById<TextView>(R.id.tvLoadText).text = getString(R.string.load_failed)
            findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
        } else {
            adapter.loadMoreFail()
        }
    }

    lateinit var adapter: MessageAdapter

    private class MoodItemClickListener(val activity: MessageActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // The position indexes the adapter's data list, so it assumes no header shifts
            // positions.
            val moodTextData = adapter!!.data[position] as MoodTextData
            val moodTextListDialog = MoodTextDialog(activity)
            moodTextListDialog.show()
            moodTextListDialog.setOnCancelListener {
                moodTextListDialog.dismiss()
                // Stamps the current time before saving, which MoodListAdapter later formats as a
                // time or date.
                moodTextData.time = System.currentTimeMillis()
                MoodStore.addCollectionMood(moodTextData)
            }
            moodTextListDialog.setOnToolListener {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever text the dialog holds when the tool is tapped, set just below.
                clipboard.setPrimaryClip(ClipData.newPlainText("app", moodTextListDialog.getMoodText()))
                Toast.makeText(activity, activity.getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
            }

            moodTextListDialog.setMoodText(moodTextData.moodText)
            moodTextListDialog.setCancelText(activity.getString(R.string.new_msg_reply))
        }
    }

}
