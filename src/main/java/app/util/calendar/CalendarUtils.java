/*
 * Writes a CalendarEvent into the device's system calendar through the CalendarContract provider.
 * insertEvent checks the calendar-write permission, asks firstCalendarId for a calendar row,
 * inserts the event there and then inserts a reminder row pointing at the new event's id. Every
 * outcome, including any thrown exception, comes back as one of the three int result codes.
 */
package app.util.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

import app.util.LogUtils;

/**
 * 系统日历工具类
 * <br/>
 */
public class CalendarUtils {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_NO_PERMISSION = -2;

    /**
     * Writes the event, with a reminder advanceMinutes before its start, into the first calendar
     * the device has. Returns 0 when written, -1 when there is no calendar or the write fails,
     * -2 without the WRITE_CALENDAR permission.
     */
    public static int insertEvent(Context context, CalendarEvent event) {
        // Checked before touching the provider, so a missing grant is reported as -2 rather than
        // as a SecurityException caught below as -1.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return RESULT_NO_PERMISSION;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            long calendarId = firstCalendarId(resolver);
            // firstCalendarId gives -1 both when the query returns no cursor and when the device
            // has no calendars.
            if (calendarId < 0) {
                return RESULT_FAILED;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, event.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
            values.put(CalendarContract.Events.EVENT_LOCATION, event.getEventLocation());
            values.put(CalendarContract.Events.DTSTART, event.getStart());
            // Start and end are epoch milliseconds; the provider needs a time zone alongside
            // DTSTART, and the device default is used.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // Marks the event as having reminders; the reminder row itself is only added after the
            // event insert succeeds.
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.DTEND, event.getEnd());
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (eventUri == null) {
                return RESULT_FAILED;
            }
            // The inserted row's URI ends in its _ID, so ".../events/42" yields 42, which the
            // reminder row references.
            long eventId = Long.parseLong(eventUri.getLastPathSegment());

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // A negative advance is clamped, so -5 becomes a reminder at the start time.
            reminder.put(CalendarContract.Reminders.MINUTES, Math.max(0, event.getAdvanceMinutes()));
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // On this failure the event row has already been written, yet -1 is returned.
            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                return RESULT_FAILED;
            }
            return RESULT_OK;
        } catch (Exception e) {
            LogUtils.info("calendar write failed: " + e);
            return RESULT_FAILED;
        }
    }

    /**
     * _ID of the first calendar account, or -1 when there is none.
     */
    private static long firstCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Only the first row's _ID is read, and the finally block closes the cursor even if
            // reading throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
