/*
 * Gives any Context access to the one shared MoodDatabase through getOrCreate.
 */
package app.mood

import android.content.Context

val Context.database: MoodDatabase
    get() = MoodDatabase.getOrCreate(applicationContext)
