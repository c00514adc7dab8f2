/*
 * Schedules, cancels and receives one wake-up alarm that refreshes the widget's QR code.
 * Scheduling and cancelling build a broadcast PendingIntent with the same request code and target,
 * so the system treats them as one alarm: a new schedule replaces the pending one and cancel
 * removes it. When the alarm fires, onReceive hands off to WidgetController.refreshQrCode.
 */
package no.meldenia.app2020.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import java.util.Date

/// We need a broadcast receiver for getBroadcast/PendingIntent to work.
/// As we can not pass a Runnable directly.
class ExpiredQrAlarmHandler : BroadcastReceiver() {
    companion object {
        fun cancelAlarm(context : Context) {
            // The request code and intent must match scheduleAlarm, or cancel would not find the
            // alarm.
            val pIntent = PendingIntent.getBroadcast(
                context,
                86532, // random id
                Intent(context, ExpiredQrAlarmHandler::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pIntent)
        }

        fun scheduleAlarm(context : Context, triggerAt: Long) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Checking first avoids the SecurityException that setExactAndAllowWhileIdle throws
            // without exact-alarm permission.
            val exactAllowed =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    am.canScheduleExactAlarms()
                } else {
                    true // only newer Android versions can deny this
                }

            val intent = Intent(context, ExpiredQrAlarmHandler::class.java)
            val pIntent = PendingIntent.getBroadcast(
                context,
                86532, // random id
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

            if (exactAllowed) {
                Log.i("ExpiredQrAlarmHandler", "Setting qr-code expiry alarm at ${Date(triggerAt)} with intent : $intent")
                // RTC_WAKEUP reads triggerAt as wall-clock milliseconds and wakes the device, even
                // in Doze.
                am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    pIntent)
            } else {
                Log.i("ExpiredQrAlarmHandler", "Setting fallback qr-code expiry alarm at ${Date(triggerAt)} with intent : $intent")
                // This inexact alarm may fire later than triggerAt.
                am.set(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    pIntent)
            }
        }
    }

    override fun onReceive(context: Context, intent : Intent?) {
        Log.i("ExpiredQrAlarmHandler", "Received qr-code expiry alarm : $intent")

        WidgetController(context).refreshQrCode()
    }
}
