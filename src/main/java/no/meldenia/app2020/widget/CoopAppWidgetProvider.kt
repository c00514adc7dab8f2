package no.meldenia.app2020.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle

/**
 * The home-screen widget that shows the member card; the controller draws it from the stored
 * AppExtensionData.
 */
class CoopAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetController(context).updateWidgets()
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        WidgetController(context).onWidgetResized(appWidgetId, newOptions)
    }

    override fun onDisabled(context: Context) {
        WidgetController(context).cancelExpiryAlarm()
    }
}
