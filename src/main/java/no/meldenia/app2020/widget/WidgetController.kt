package no.meldenia.app2020.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import crash.CrashReporter
import app.extensions.store.AppExtensionsStore
import no.meldenia.app2020.app_extensions.domain.AppExtensionData
import widget.WidgetBackground
import widget.WidgetUpdater
import java.util.concurrent.TimeUnit

class WidgetController(val context: Context) {

    companion object {
        /// Determine if we need to schedule an expiry alarm when requesting widget update..
        var widgetsUpdated = false

        fun hasWidgets(context: Context): Boolean {
            val mgr = AppWidgetManager.getInstance(context)
            val big = ComponentName(context, CoopAppWidgetProvider::class.java)
            val ids = mgr.getAppWidgetIds(big)
            return ids.isNotEmpty()
        }
    }

    private val tag = "CoopAppWidgetController"

    fun acquireWakeLock(desc: String) {
        Log.i(tag, "Acquiring Wake Lock for $desc...")

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "$tag:$desc").apply {
            // The lock is never released by hand; the 30 second timeout ends it, and work running
            // longer is left unprotected.
            acquire(30_000)
        }

        Log.i(tag, "Acquiring Wake Lock for $desc done.")
    }

    fun cancelExpiryAlarm() {
        Log.i(tag, "Last widget remove. Cancelling QR-expiry alarm")
        ExpiredQrAlarmHandler.cancelAlarm(context)
    }

    fun updateProfileInBackground() {
        Log.i(tag, "Launching dart background isolate to update profile")

        // fire off an alarm so we refresh widgets every hour even if dart issue happens
        scheduleHourlyExpiry()
        WidgetBackground.runInBackgroundFor(context) {
            // reload the stored data in the background and redraw all widgets with it
            WidgetBackground.runInBackground {
                val appExt = AppExtensionsStore
                val data : AppExtensionData? = if (appExt.hasData(context)) appExt.loadData(context) else null
                WidgetUpdater().updateAll(context, data)
            }
        }
    }

    fun refreshQrCode() {
        try {
            acquireWakeLock("refreshQrCode")

            val appExt = AppExtensionsStore
            // No stored data draws the logged-out state and schedules no alarm.
            if (appExt.hasData(context)) {
                val data : AppExtensionData? = appExt.loadData(context)
                if (data != null && !data.isQRCodeExpired()) {
                    scheduleExpiryAlarm(data)
                } else { // profile data is null or expired so we refresh as necessary
                    updateProfileInBackground()
                }
            } else {
                // User has probably just logged out, let's send a null
                WidgetUpdater().updateAll(context, null)
            }
        } catch (ex : Exception) {
            Log.w(tag, "refreshQrCode failed", ex)
            CrashReporter.recordException("refreshQrCode failed", ex)
        }
    }

    fun scheduleExpiryAlarm(extensionData: AppExtensionData) {
        // schedule an alarm to update the widget 30 seconds before expiry
        val expTime = extensionData.getQRCodeExpiryTime()
        // if we don't calculate from now, we might schedule an alarm in the past which fails.
        val now = System.currentTimeMillis()
        // Fires 30 seconds early: an expiry at 1,000,000 ms schedules the alarm for 970,000 ms.
        val approximateExpiryTime = expTime - 30 * 1000
        // it doesn't make any sense to issue a widget update now, we know the QR code is expired.
        val expireInFuture = approximateExpiryTime > now
        // A zero or negative expiry, or one within 30 seconds of now, schedules nothing and leaves
        // any earlier alarm in place.
        if (expTime > 0 && expireInFuture) {
            ExpiredQrAlarmHandler.scheduleAlarm(context, approximateExpiryTime)
        }
    }

    fun scheduleHourlyExpiry() {
        val refreshIn = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60)
        ExpiredQrAlarmHandler.scheduleAlarm(context, refreshIn)
    }

    fun scheduleFlush() {
        // make sure background isolates die eventually
        val mainHandler = Handler(Looper.getMainLooper())
        // Runs on the main looper 2000 ms later whatever thread asked for it.
        mainHandler.postDelayed({
            WidgetBackground.flush()
        }, 2000)
    }

    /**
     * Same decision as updateWidgets, but only the resized widget is redrawn and no alarm is
     * scheduled.
     */
    fun onWidgetResized(widgetId: Int, newOptions: Bundle) {
        try {
            acquireWakeLock("updateResizedWidget")

            val appExt = AppExtensionsStore
            if (appExt.hasData(context)) {
                val data : AppExtensionData? = appExt.loadData(context)
                if (data != null && !data.isQRCodeExpired()) {
                    WidgetUpdater().onWidgetResized(context, data, widgetId, newOptions)
                } else {
                    updateProfileInBackground()
                }
            } else {
                WidgetUpdater().onWidgetResized(context, null, widgetId, newOptions)
            }

            // This does not requires schedule flush, since it's cheap
        } catch (ex: Exception) {
            Log.w(tag, "updateResizedWidget failed", ex)
            CrashReporter.recordException("updateResizedWidget failed", ex)
        }
    }

    fun updateWidgets() {
        try {
            acquireWakeLock("updateWidgets")

            val appExt = AppExtensionsStore
            if (appExt.hasData(context)) {
                val data : AppExtensionData? = appExt.loadData(context)
                if (data != null && !data.isQRCodeExpired()) {
                    // Checked before updateAll so the alarm is set once even if several update
                    // requests arrive.
                    if (!widgetsUpdated) {
                        widgetsUpdated = true
                        // Logging in again results with different QR code expiry schedule
                        scheduleExpiryAlarm(data)
                    }
                    WidgetUpdater().updateAll(context, data)
                } else { // profile data is null or expired so we refresh as necessary
                    updateProfileInBackground()
                }
            } else {
                WidgetUpdater().updateAll(context, null)
            }

            // This does not requires schedule flush, since it's cheap
        } catch (ex: Exception) {
            Log.w(tag, "updateWidgets failed", ex)
            CrashReporter.recordException("updateWidgets failed", ex)
        }
    }

    fun handleNewData(data : AppExtensionData?) {
        // no need to acquire a wakelock here as we did not load anything from disk
        try {
            // schedule an isolate flush to occur 2 seconds after this request
            scheduleFlush()

            if (hasWidgets(context)) {
                if (data != null) {
                    data.logQRCodeExpiryTime()
                    if (data.isQRCodeExpired()) {
                        Log.w(tag, "Dart side sent AppExtensionData with expired QR code, something is wrong")
                        // Expired data would give an alarm time in the past, so an hourly retry is
                        // set instead.
                        scheduleHourlyExpiry()
                    } else {
                        scheduleExpiryAlarm(data)
                    }
                } else {
                    Log.w(tag, "AppExtensionData is null. User has probably logged out")
                    // Logged out: no QR code remains to expire, so the pending alarm is dropped.
                    ExpiredQrAlarmHandler.cancelAlarm(context)
                }

                WidgetUpdater().updateAll(context, data)
            } else {
                Log.i(tag, "User has no widgets, ignoring new AppExtensionData.")
            }
        } catch (ex: Exception) {
            Log.w(tag, "UpdateWidgets failed", ex)
            CrashReporter.recordException("UpdateWidgets failed", ex)
        }
    }
}
