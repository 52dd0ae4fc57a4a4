/*
 * Sets reminders in two independent ways. addEvent puts an event into the first calendar on the
 * device and adds an alert 10 minutes before its start. setAlarmClock either schedules a wake-up
 * broadcast to AlarmReceiver ten minutes before a time given in seconds, or cancels that
 * broadcast.
 */
package solleto.com.shenzhi.solleto.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract

import com.telnovel.ktwing.ext.ToastUtil

import solleto.com.shenzhi.solleto.receivers.AlarmReceiver

object AlarmHelper {

    fun addEvent(context: Context, title: String, description: String, startTime: Long, endTime: Long) {
        val event = ContentValues()
        // Uses the _ID of the first calendar row. A null cursor or an empty result makes the
        // method return without inserting anything.
        val calendarId = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID), null, null, null)
                ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId)
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.DESCRIPTION, description)
        event.put(CalendarContract.Events.DTSTART, startTime)
        event.put(CalendarContract.Events.DTEND, endTime)
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC")
        val uri: Uri? = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
        // The reminder row is tied to the event by this id, read from the last path segment of the
        // inserted event's URI.
        val eventID: Long = uri!!.lastPathSegment!!.toLong()
        val cEE = ContentValues()

        cEE.put(CalendarContract.Reminders.EVENT_ID, eventID)
        cEE.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        cEE.put(CalendarContract.Reminders.MINUTES, 10)
        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, cEE)
    }

    fun setAlarmClock(context: Context, timeSecond: Long, isOpen: Boolean) {
        // Ten minutes before the given time: 10 * 60 * 1000 = 600,000 ms.
        val timeMin = timeSecond * 1000 - 10 * 60 * 1000
        // A past time is refused only when enabling. A disable request still reaches the cancel
        // branch.
        if (timeMin <= System.currentTimeMillis() && isOpen) {
            ToastUtil.showToast(context, "模考已开始或即将开始，闹钟已无效~")
            return
        }
        MyLog.logI("set alarm：$timeMin")
        val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager//设置闹钟
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("mokao", "begin")
        // Request code 0 and an Intent for the same receiver give an equal PendingIntent on every
        // call, so cancel matches the alarm set earlier.
        val pi = PendingIntent.getBroadcast(context, 0, intent, 0)
        if (isOpen) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeMin, pi)
        } else {
            mAlarmManager.cancel(pi)
        }
    }
}
