/*
 * Adds a daily-repeating event with an alert reminder to the device calendar through the
 * CalendarContract provider, and deletes events by title. Both methods catch every exception and
 * only print it, so failures never reach the caller.
 */
package com.gardavio.eng100.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 系统日历中的每日提醒事件，按标题查找
 */
public class CalendarUtils {

    /**
     * 添加每天重复的事件，开始前 reminderMinutes 分钟提醒
     */
    public static void addCalendarEvent(Context context, String title, String description, long startMillis,
                                        int reminderMinutes) {
        try {
            ContentResolver resolver = context.getContentResolver();
            long calendarId;
            // Uses the first calendar the provider returns. With no calendars, the method returns
            // before inserting anything.
            try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                calendarId = cursor.getLong(0);
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, startMillis);
            // The recurring event stores a ten-minute DURATION period instead of an end time,
            // alongside the daily RRULE. HAS_ALARM marks it as having reminders.
            event.put(CalendarContract.Events.DURATION, "PT10M");
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // insert returns the new event's URI, whose last path segment is its row ID. A null
            // URI means no reminder is added.
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            // reminderMinutes counts back from DTSTART each day. For example, 10 alerts at 7:50
            // for an 8:00 start.
            reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            // 没有日历权限或没有日历账户时不添加
            e.printStackTrace();
        }
    }

    /**
     * Deletes every event whose title equals title exactly, in all calendars, including events
     * this class did not add.
     */
    public static void deleteCalendarEvent(Context context, String title) {
        try {
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + "=?", new String[]{title});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
