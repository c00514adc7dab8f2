package app.extensions.store

import android.content.Context
import com.google.gson.Gson
import no.meldenia.app2020.app_extensions.domain.AppExtensionData

/**
 * Keeps the last AppExtensionData that Flutter sent, as JSON in the app's private preferences, so
 * the home-screen widget can draw it while the app is not running.
 */
object AppExtensionsStore {
    private const val PREFERENCES = "app_extensions"
    private const val KEY_DATA = "AppExtensionData"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun hasData(context: Context): Boolean = preferences(context).contains(KEY_DATA)

    fun loadData(context: Context): AppExtensionData? =
        preferences(context).getString(KEY_DATA, null)?.let { Gson().fromJson(it, AppExtensionData::class.java) }

    fun saveData(context: Context, data: AppExtensionData) {
        preferences(context).edit().putString(KEY_DATA, Gson().toJson(data)).commit()
    }

    fun clear(context: Context) {
        preferences(context).edit().remove(KEY_DATA).commit()
    }
}
