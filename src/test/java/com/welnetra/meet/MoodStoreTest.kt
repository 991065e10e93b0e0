/*
 * Tests MoodStore's queue, sea, collection and import operations on the database seeded by the
 * first launch. result() turns a callback-style query into a plain value by running settle() and
 * then reading what the callback stored.
 */
package com.welnetra.meet

import app.mood.MoodStore
import app.mood.model.MoodTextData
import org.junit.Assert.assertEquals
import org.junit.Test

class MoodStoreTest : AppTestBase() {

    private fun <T> result(call: ((T) -> Unit) -> Unit): T {
        var value: T? = null
        call { value = it }
        settle()
        return value!!
    }

    @Test
    fun theQueuePopsInOrderAndTheSeaCountsItsBottles() {
        // the first start seeded 5 bottles at sea and 10 in the queue
        assertEquals(5, result(MoodStore::getMoodContainerCount))
        val popped = result<MoodTextData>(MoodStore::popFirstMoodList)
        // Pops return 2401 and then 2398, so they follow the stored queue order, not ascending id.
        assertEquals(2401L, popped.moodId)
        assertEquals(9, result(MoodStore::getMoodListCount))
        assertEquals(2398L, result<MoodTextData>(MoodStore::popFirstMoodList).moodId)

        MoodStore.addMoodContainer(popped) {}
        // Adds the popped mood and deletes the bottle with id 401, so the sea count is back at 5.
        MoodStore.deleteMoodContainer(401)
        assertEquals(5, result(MoodStore::getMoodContainerCount))
        // After two pops the queue holds 8; invalid JSON adds nothing, and the one-item payload
        // brings it to 9.
        MoodStore.importMoodsFromJson("not json")
        MoodStore.importMoodsFromJson("""{"data":[{"moodId":9,"moodText":"new"}]}""")
        assertEquals(9, result(MoodStore::getMoodListCount))
        // a reset refills the queue with the default moods
        MoodStore.resetUserList()
        settle()
        assertEquals(10, result(MoodStore::getMoodListCount))
    }

    @Test
    fun aMoodIsCollectedOnceAndOnlyWithAnId() {
        // The repeated id 5 and the null id are both skipped, leaving one collected row.
        MoodStore.addCollectionMood(MoodTextData(5, "once"))
        MoodStore.addCollectionMood(MoodTextData(5, "once"))
        MoodStore.addCollectionMood(MoodTextData(null, "no id"))
        settle()
        assertEquals(listOf("once"), rows("CollectionMood"))

        MoodStore.setCollectionMoodTop(MoodTextData(5, "once").apply { isTop = true }) {}
        // Pinning by id 5 stores top as 1.
        assertEquals(1, result(MoodStore::getCollectionMoods)[0].top)
        MoodStore.deleteCollectionMood(5) {}
        assertEquals(0, result(MoodStore::getCollectionMoods).size)
    }
}
