/*
 * Sets and cancels exact RTC_WAKEUP alarms that start a service for a work spec. The PendingIntent
 * request code is an integer id stored per work spec in WorkDatabase. setAlarm reuses a stored id
 * after cancelling its pending alarm. When no id is stored, it takes one from idGenerator.c(),
 * stores it, then sets the alarm. cancelAlarm cancels the pending alarm and deletes the stored id.
 * Both PendingIntent lookups use the same request code and intent, which is what lets a cancel
 * find the alarm that was set.
 */
package u1;

import A1.i_2;
import A1.j_2;
import A1.l_2;
import A1.m_2;

import B1.n_2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;

import r1.t_2;

/**
 * Schedules and cancels exact alarms for work, keyed by a stored system id
 */
public abstract class Alarms {
  public static final String LOG_TAG = t_2.i("Alarms");

  /**
   * Schedules an exact alarm, reusing the stored system id or allocating and storing a new one
   */
  public static void setAlarm(Context context, WorkDatabase workDatabase, m_2 workSpecId, long delay) {
    j_2 alarmManagerDao = workDatabase.H();
    i_2 systemIdInfo = alarmManagerDao.g(workSpecId);
    if (systemIdInfo != null) {
      int alarmId = systemIdInfo.c;
      // The stored id is reused, so any alarm still pending under it is cancelled before the new
      // time is set.
      cancelExistingAlarm(context, workSpecId, alarmId);
      setExactAlarm(context, workSpecId, alarmId, delay);
    } else {
      n_2 idGenerator = new n_2(workDatabase);
      int alarmId = idGenerator.c();
      // The id is stored before the alarm is set, so a later cancelAlarm can find the request
      // code.
      alarmManagerDao.b(l_2.a(workSpecId, alarmId));
      setExactAlarm(context, workSpecId, alarmId, delay);
    }
  }

  /**
   * Cancels the alarm and removes its stored system id
   */
  public static void cancelAlarm(Context context, WorkDatabase workDatabase, m_2 workSpecId) {
    j_2 alarmManagerDao = workDatabase.H();
    i_2 systemIdInfo = alarmManagerDao.g(workSpecId);
    if (systemIdInfo != null) {
      cancelExistingAlarm(context, workSpecId, systemIdInfo.c);
      t_2.e().a(LOG_TAG, "Removing SystemIdInfo for workSpecId (" + workSpecId + ")");
      alarmManagerDao.c(workSpecId);
    }
  }

  /**
   * AlarmManager reads triggerAt as wall-clock milliseconds since the epoch, because the alarm
   * type is RTC_WAKEUP.
   */
  public static void setExactAlarm(Context context, m_2 workSpecId, int alarmId, long triggerAt) {
    AlarmManager alarmManager =
            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getService(context, alarmId,
            androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // With no alarm manager, nothing is scheduled and no error is raised.
    if (alarmManager != null) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }
  }

  /**
   * Cancels the alarm for this id if one is already pending
   */
  public static void cancelExistingAlarm(Context context, m_2 workSpecId, int alarmId) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId);
    // FLAG_NO_CREATE makes getService return null when no matching alarm exists, so nothing is
    // logged or cancelled then.
    PendingIntent pendingIntent = PendingIntent.getService(context,
            alarmId, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    if (pendingIntent != null && alarmManager != null) {
      t_2.e().a(LOG_TAG, "Cancelling existing alarm with (workSpecId, systemId) (" + workSpecId + ", " + alarmId + ")");
      alarmManager.cancel(pendingIntent);
    }
  }
}
