/*
 * Switches the locale used for resources, either by changing the current resources configuration
 * in place or by building a new Context configured for the locale.
 */
package app.mood

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.support.annotation.RequiresApi
import java.util.Locale

object LocaleHelper {
    fun setLocale(locale: Locale, context: Activity) {
        // From API 24 on, the locale argument is not used and the activity is only recreated.
        // Older versions write the locale into the resources before recreating.
        if (Build.VERSION.SDK_INT >= 24) {
            context.recreate()
        } else {
            val resources: Resources = context.resources
            val conf: Configuration = resources.configuration
            conf.setLocale(locale)
            context.resources.updateConfiguration(conf, context.resources.displayMetrics)
            context.recreate()
        }
    }

    fun applyLocale(locale: Locale, context: Context) {
        val resources: Resources = context.resources
        val conf: Configuration = resources.configuration
        conf.setLocale(locale)
        context.resources.updateConfiguration(conf, context.resources.displayMetrics)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun createLocalizedContext(context: Context, locale: Locale): Context {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        configuration.setLocale(locale)
        val localeList = LocaleList(locale)
        // This also replaces the process-wide default locale list, not only the locale of the
        // returned context.
        LocaleList.setDefault(localeList)
        configuration.setLocales(localeList)
        return context.createConfigurationContext(configuration)
    }
}
