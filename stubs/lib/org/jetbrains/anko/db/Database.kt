// Stand-in for Anko's org.jetbrains.anko.db SQLite helpers (Anko is not served by any registry
// here): only what the app calls, on android.database.sqlite. The {name} placeholders of
// whereArgs and delete become bound ? parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(ctx, name, factory, version) {

    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

open class SqlType(val definition: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$definition ${modifier.modifier}")
}

class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val body = columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" }
    execSQL("CREATE TABLE $ifNot`$tableName`($body)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

private fun contentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((key, value) in values) {
        when (value) {
            null -> putNull(key)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is Boolean -> put(key, value)
            is Double -> put(key, value)
            is Float -> put(key, value)
            is ByteArray -> put(key, value)
            else -> put(key, value.toString())
        }
    }
}

/** Turns "a = {a}" with ("a" to 1) into "a = ?" with the bound argument "1". */
private fun bindPlaceholders(clause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val bound = ArrayList<String>()
    val sql = Regex("\\{([^}]+)\\}").replace(clause) {
        val name = it.groupValues[1]
        bound.add((named[name] ?: throw IllegalStateException("No value for {$name}")).toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
        insert(tableName, null, contentValues(values))

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (sql, bound) = bindPlaceholders(whereClause, args)
    return delete(tableName, sql.ifEmpty { null }, bound)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

/** The where clause shared by select and update. */
abstract class WhereQueryBuilder<B> {
    protected var selection: String? = null
    protected var selectionArgs: Array<String>? = null

    @Suppress("UNCHECKED_CAST")
    fun whereArgs(select: String, vararg args: Pair<String, Any>): B {
        val (sql, bound) = bindPlaceholders(select, args)
        selection = sql
        selectionArgs = bound
        return this as B
    }
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String)
    : WhereQueryBuilder<SelectQueryBuilder>() {

    fun <T> exec(f: Cursor.() -> T): T = db.query(tableName, null, selection, selectionArgs, null, null, null).use { it.f() }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String,
                         private val values: Array<out Pair<String, Any?>>) : WhereQueryBuilder<UpdateQueryBuilder>() {

    fun exec(): Int = db.update(tableName, contentValues(values), selection, selectionArgs)
}
