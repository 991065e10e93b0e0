/*
 * Keeps mood texts in four SQLite tables (MoodContainer, MoodList, MyMood, CollectionMood) through
 * the application's Anko database helper. Each public method starts its work on a background
 * thread with doAsync and returns at once. Results come back through callbacks, mostly posted with
 * uiThread, although the MoodList count and pop callbacks run on the worker thread. MoodList acts
 * as a queue: the seed and JSON import methods fill it, popFirstMoodList drains it one row at a
 * time, and resetUserList clears it and refills it with the default set.
 */
package app.mood

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetra.meet.CustomApplication
import com.mind.mbs.R
import app.mood.model.ApiResponse
import app.mood.model.MoodTextData
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object MoodStore {

    private val application = CustomApplication.instance

    /**
     * Subclassing TypeToken keeps the full generic type ApiResponse<List<MoodTextData>> at
     * runtime, so Gson can build the nested list elements as MoodTextData rather than generic
     * maps.
     */
    private class MoodListTypeToken: TypeToken<ApiResponse<List<MoodTextData>>>()

    /**
     * Inserts each entry as its own row on a worker thread and gives no completion callback. A
     * caller cannot tell when the rows are written, so a read started right after may not see them
     * yet.
     */
    private fun saveMoodContainer(list:ArrayList<MoodTextData>){
        doAsync {
            if(list != null ) {
                CustomApplication.instance.database.use {
                    list.forEach {
                        insert("MoodContainer",
                                "textId" to it.moodId,
                                "text" to it.moodText)
                    }
                }
            }
        }
    }

    private fun saveMoodList(list:ArrayList<MoodTextData>){
        doAsync {
            if(list != null ) {
                CustomApplication.instance.database.use {
                    list.forEach {
                        insert("MoodList",
                                "textId" to it.moodId,
                                "text" to it.moodText)
                    }
                }
            }
        }
    }

    /**
     * Writes five fixed entries into MoodContainer. The texts come from string resources, so they
     * follow the device locale at the moment of the call.
     */
    fun seedDefaultMoods(){
        val data = arrayOf(
           MoodTextData(401,CustomApplication.instance.getString(R.string.message1)),
           MoodTextData(398, CustomApplication.instance.getString(R.string.message2)),
           MoodTextData(394,CustomApplication.instance.getString(R.string.message3)),
           MoodTextData(389, CustomApplication.instance.getString(R.string.message4)),
           MoodTextData(385,CustomApplication.instance.getString(R.string.message5))
        )
        saveMoodContainer(arrayListOf(*data))
    }

    /**
     * Writes ten fixed entries into MoodList. resetUserList uses this to refill the queue after
     * clearing it.
     */
    fun seedMoreDefaultMoods(){
        val data = arrayOf(
                MoodTextData(2401,CustomApplication.instance.getString(R.string.message6)),
                MoodTextData(2398, CustomApplication.instance.getString(R.string.message7)),
                MoodTextData(2394,CustomApplication.instance.getString(R.string.message8)),
                MoodTextData(2389, CustomApplication.instance.getString(R.string.message9)),
                MoodTextData(2385,CustomApplication.instance.getString(R.string.message10)),
                MoodTextData(2380,CustomApplication.instance.getString(R.string.message11)),
                MoodTextData(2410,CustomApplication.instance.getString(R.string.message12)),
                MoodTextData(2408, CustomApplication.instance.getString(R.string.message13)),
                MoodTextData(2411,CustomApplication.instance.getString(R.string.message14)),
                MoodTextData(2379, CustomApplication.instance.getString(R.string.message15))
        )
        saveMoodList(arrayListOf(*data))
    }

    /**
     * The data list from the parsed response is cast to ArrayList and then queued for insert into
     * MoodList. Any exception thrown by parsing or by the cast is caught here, so the method saves
     * nothing and gives no signal. The insert itself runs later on a worker thread, outside this
     * try.
     */
    fun importMoodsFromJson(json:String) {
        try {
            val type = MoodListTypeToken().type
            val res = Gson().fromJson<ApiResponse<List<MoodTextData>>>(json, type)
            saveMoodList(res.data as ArrayList<MoodTextData>)
        } catch (ex: Exception) {

        }
    }

    /**
     * Reads column 0 as the id and column 1 as the text, so it depends on that column order in
     * MoodContainer. func is posted to the UI thread once for each row. On an empty table it is
     * never called, and no signal marks the end of the rows.
     */
    fun forEachMoodContainer(func:(MoodTextData)->Unit){
        doAsync {
            CustomApplication.instance.database.use {
                select("MoodContainer").exec {
                    if(moveToFirst()){
                        do {
                            // A new object is built for every row, so each posted callback holds
                            // its own entry and not one shared instance that later rows overwrite.
                            val moodText = MoodTextData()
                            moodText.moodId = getInt(0).toLong()
                            moodText.moodText = getString(1)
                            uiThread {
                                func(moodText)
                            }
                        }while (moveToNext())
                    }
                }
            }
        }
    }

    /**
     * func is posted to the UI thread only after the insert call has returned inside the database
     * use block.
     */
    fun addMoodContainer(moodText: MoodTextData,func:()->Unit) {
        doAsync {
            CustomApplication.instance.database.use {
                insert(
                        "MoodContainer",
                        "textId" to moodText.moodId,
                        "text" to moodText.moodText
                )
                uiThread {
                    func()
                }
            }
        }
    }

    /**
     * Removes every MoodContainer row whose textId matches. It gives no callback, so the caller
     * does not learn when the row is gone.
     */
    fun deleteMoodContainer(id:Long){
        doAsync {
            CustomApplication.instance.database.use {
                delete("MoodContainer",
                        "textId = {textId}",
                        "textId" to id)
            }
        }
    }

    fun getMoodContainerCount(func:(Int)->Unit){
        doAsync {
            application.database.use {
                // Counts the rows, one per bottle at sea; an empty table gives 0.
                val cursor = rawQuery("select count(*) as count from MoodContainer" ,arrayOf())
                // The count is copied into this local before the callback is posted, so closing
                // the cursor afterwards does not affect the value func receives.
                var count = 0
                if(cursor.moveToNext()){
                    count = cursor.getInt(0)
                }
                uiThread {
                    func(count)
                }
                cursor.close()
            }
        }

    }

    // The callback runs on the background thread here.
    fun getMoodListCount(func:(Int)->Unit){
        doAsync {
            application.database.use {
                // count(textId) skips rows whose textId is null, so it can be lower than the full
                // row count.
                val cursor = rawQuery("select count(textId) as count from MoodList" ,arrayOf())
                if(cursor.moveToNext()){
                    val count = cursor.getInt(0)
                    func(count)
                }
                cursor.close()
            }
        }
    }

    /**
     * New rows always start with top set to 0. No textId is written here.
     */
    fun insertMyMood(moodTextData: MoodTextData){
        doAsync {
            CustomApplication.instance.database.use {
                insert("MyMood",
                        "time" to moodTextData.time,
                        "top" to 0,
                        "text" to moodTextData.moodText)
            }
        }
    }

    /**
     * Reads columns in the order id, time, top, text. The list is handed to func once on the UI
     * thread, and it is empty when MyMood has no rows.
     */
    fun getMyMoods(func:(ArrayList<MoodTextData>)->Unit){
        doAsync {
            application.database.use {
                select("MyMood").exec {
                    val moodList = ArrayList<MoodTextData>()
                    if(moveToFirst()) {
                        do {
                            val res = MoodTextData()
                            res.moodId = getInt(0).toLong()
                            res.time = getLong(1)
                            // A stored 1 means pinned. Any other stored value reads as not pinned.
                            res.isTop = getInt(2) == 1
                            res.setTop(getInt(2))
                            res.moodText = getString(3)
                            moodList.add(res)
                        }while (moveToNext())
                    }

                    uiThread {
                        func(moodList)
                    }
                }
            }
        }
    }

    /**
     * func is called once the delete has run, even if no row matched the id.
     */
    fun deleteMyMood(id:Long,func:()->Unit){
        doAsync {
            CustomApplication.instance.database.use {
                delete("MyMood","textId = {textId}","textId" to id)
                uiThread {
                    func()
                }
            }
        }
    }

    // Runs on the caller's thread, so the row is gone before the caller hands the entry on.
    private fun deleteMoodListItem(id:Long){
        CustomApplication.instance.database.use {
            delete("MoodList","textId = {textId}","textId" to id)
        }
    }

    // Takes the first MoodList entry, removes it from the table and passes it on
    // (the callback runs on the background thread).
    fun popFirstMoodList(func:(MoodTextData)->Unit){
        doAsync {
            application.database.use {
                // The select has no ordering, so "first" means the first row the query returns. On
                // an empty table func is never called.
                select("MoodList").exec {
                    if(moveToFirst()){
                        val mood = MoodTextData()
                        mood.moodId = getInt(0).toLong()
                        mood.moodText = getString(1)
                        // The row is deleted before func is called, so a second call gets the next
                        // entry.
                        deleteMoodListItem(mood.moodId!!)
                        func(mood)
                    }
                }
            }
        }
    }

    fun resetUserList(){
        doAsync {
            CustomApplication.instance.database.use {
                // With no where clause, this deletes every row in MoodList.
                delete("MoodList")
            }
            // This runs after MoodList is cleared and fills it with the default moods again.
            seedMoreDefaultMoods()
        }
    }

    fun addCollectionMood(moodTextData: MoodTextData) {
        // Entries with a null moodId are ignored and nothing is queued.
        if(moodTextData.moodId != null){
            doAsync {
                CustomApplication.instance.database.use {
                    // The select and the insert run in the same background task, so an entry whose
                    // textId is already stored is skipped. For example, adding id 7 twice leaves
                    // one row.
                    select("CollectionMood").whereArgs("textId = {textId}" , "textId" to moodTextData.moodId!!).exec {
                        if(!moveToNext()) {
                            insert("CollectionMood",
                                    "textId" to moodTextData.moodId,
                                    "time" to moodTextData.time,
                                    "top" to 0,
                                    "text" to moodTextData.moodText)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same column layout and the same UI-thread delivery as getMyMoods, but reads from
     * CollectionMood.
     */
    fun getCollectionMoods(func:(ArrayList<MoodTextData>)->Unit){
        doAsync {
            application.database.use {
                select("CollectionMood").exec {
                    val moodList = ArrayList<MoodTextData>()
                    if(moveToFirst()) {
                        do {
                            val res = MoodTextData()
                            res.moodId = getInt(0).toLong()
                            res.time = getLong(1)
                            res.isTop = getInt(2) == 1
                            res.setTop(getInt(2))
                            res.moodText = getString(3)
                            moodList.add(res)
                        }while (moveToNext())
                    }
                    uiThread {
                        func(moodList)
                    }
                }
            }
        }
    }

    /**
     * Stores isTop as 1 or 0 on every CollectionMood row with this textId. moodId must be
     * non-null, or the !! throws on the worker thread and func is never called.
     */
    fun setCollectionMoodTop(moodTextData: MoodTextData,func:()->Unit){
        doAsync {
            CustomApplication.instance.database.use {
                update("CollectionMood","top" to if(moodTextData.isTop) 1 else 0)
                        .whereArgs("textId = {textId}","textId" to moodTextData.moodId!!)
                        .exec()

                uiThread {
                    func()
                }
            }
        }
    }

    /**
     * func runs on the UI thread after the delete, whether or not a row matched.
     */
    fun deleteCollectionMood(id:Long,func: () -> Unit){
        doAsync {
            CustomApplication.instance.database.use {
                delete("CollectionMood","textId = {textId}","textId" to id)
                uiThread {
                    func()
                }
            }
        }
    }

    /**
     * Works like setCollectionMoodTop but updates MyMood. It has the same requirement that moodId
     * is non-null.
     */
    fun setMyMoodTop(moodTextData: MoodTextData,func:()->Unit){
        doAsync {
            CustomApplication.instance.database.use {
                update("MyMood","top" to if(moodTextData.isTop) 1 else 0)
                        .whereArgs("textId = {textId}","textId" to moodTextData.moodId!!)
                        .exec()
                uiThread {
                    func()
                }
            }
        }
    }

}
