/*
 * Defines the SQLite schema for the mood data: four tables, each holding a text with an integer
 * id. getOrCreate hands out one shared helper instance for the whole process.
 */
package app.mood

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class MoodDatabase(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "MyDatabase", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The true flag makes each create call skip tables that already exist. MyMood ids use
        // AUTOINCREMENT, while CollectionMood declares its id as primary key without it.
        db.createTable(
            "MyMood", true,
            "textId" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            "time" to INTEGER,
            "top" to INTEGER,
            "text" to TEXT
        )
        db.createTable(
            "CollectionMood", true,
            "textId" to INTEGER + PRIMARY_KEY,
            "time" to INTEGER,
            "top" to INTEGER,
            "text" to TEXT
        )
        // MoodList and MoodContainer have no key, so duplicate textId rows are allowed.
        db.createTable(
            "MoodList", true,
            "textId" to INTEGER,
            "text" to TEXT
        )
        db.createTable(
            "MoodContainer", true,
            "textId" to INTEGER,
            "text" to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.dropTable("MyMood", true)
        db.dropTable("CollectionMood", true)
        db.dropTable("MoodList", true)
    }

    companion object {
        private var instance: MoodDatabase? = null

        @Synchronized
        fun getOrCreate(ctx: Context): MoodDatabase {
            if (instance == null) {
                instance = MoodDatabase(ctx.applicationContext)
            }
            return instance!!
        }
    }

}
