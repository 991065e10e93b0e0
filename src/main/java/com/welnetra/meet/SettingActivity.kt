/*
 * Language picker built from two parallel string arrays, names for display and codes for storage,
 * matched by list position. The current app language decides the checked row. A tap stores the
 * code, updates CustomApplication's language and its changed flag, then applies the locale to this
 * activity.
 */
package com.welnetra.meet

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import app.mood.LocaleHelper
import com.mind.mbs.R
import java.util.Locale

/**
 * Lists the languages the app ships strings for; choosing one saves it and re-creates the screens
 * in it.
 */
class SettingActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // From Android N on, the base context is replaced by one localized to the app's language;
        // older versions keep the context as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleHelper.createLocalizedContext(newBase!!, Locale(CustomApplication.language)))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        // codes[position] must match the name at the same position, so both arrays have to list
        // the languages in the same order.
        val codes = resources.getStringArray(R.array.language_codes)
        val lvLanguage = findViewById<ListView>(R.id.lvLanguage)
        lvLanguage.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
                resources.getStringArray(R.array.language_names))
        // indexOf returns -1 when the current language is not among the codes.
        lvLanguage.setItemChecked(codes.indexOf(CustomApplication.language), true)
        lvLanguage.setOnItemClickListener { _, _, position, _ ->
            val language = codes[position]
            // Stored under the key language in the appData preferences before the in-memory value
            // changes, so a restart reads the same choice.
            getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("language", language).apply()
            CustomApplication.language = language
            // MainActivity.onStart re-creates itself when it sees this flag.
            CustomApplication.languageChanged = true
            LocaleHelper.setLocale(Locale(language), this)
        }
    }
}
