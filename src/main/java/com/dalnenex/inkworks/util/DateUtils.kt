/*
 * Converts between dates, times, millisecond values and the app's DateObject and TimeObject
 * holders, and formats dates as text. Every conversion through getCalendarInstance works in UTC on
 * a cleared calendar, so fields not set explicitly keep their epoch values. Time strings and
 * millisecond durations meet in an "h:mm" text form: getStringTimeObject produces it and
 * convertStringTimeObject parses it back. The formatting helpers build a new SimpleDateFormat on
 * each call and use the device's default time zone.
 */
package com.dalnenex.inkworks.util

import com.dalnenex.inkworks.extensions.avoidException
import com.dalnenex.inkworks.form.descriptor.field.TimeObject
import com.dalnenex.inkworks.util.date.DateObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object DateUtils {
    private const val BASE_DATETIME_FORMAT = "yyyy-MM-dd"
    const val TIME_SEPARATOR = ":"
    private const val UTC_FORMAT = "UTC"
    private const val TAG = "DateUtils"
    private const val SEND_DATA_FRAME_DATE_FORMAT = "ddMMyyyy hhmmss"
    private val TIME_FORMAT = "%d:%02d"

    fun formatDateForDataFrame(date: Date): String =
            SimpleDateFormat(SEND_DATA_FRAME_DATE_FORMAT, Locale.US).format(date)

    fun baseDateFormat(date: Date): String = SimpleDateFormat(BASE_DATETIME_FORMAT, Locale.US).format(date)

    /**
     * convertedDate starts empty and is set only when parsing and formatting both complete inside
     * the block; both formats use the default locale.
     */
    fun formatOneDateFormatToAnother(date: String, dateFormatCurrent: String,
                                     dateFormatToConvert: String): String {
        var convertedDate = ""
        avoidException(TAG) {
            val inputFormat = SimpleDateFormat(dateFormatCurrent, Locale.getDefault())
            val dateParse = inputFormat.parse(date)
            val outputFormat = SimpleDateFormat(dateFormatToConvert, Locale.getDefault())
            convertedDate = outputFormat.format(dateParse)
        }
        return convertedDate
    }

    /**
     * Month is zero-based as in Calendar. The cleared UTC calendar puts the selected day at
     * midnight UTC, so today's date returns true once that midnight has passed, and future dates
     * return false.
     */
    fun compareCurrentAndSelectedDate(year: Int, month: Int, dayOfMonth: Int): Boolean {
        val selectedDate = getCalendarInstance()
        selectedDate.set(year, month, dayOfMonth)
        val currentDate = Date()
        return selectedDate.timeInMillis < currentDate.time
    }

    /**
     * Calendar months are zero-based, hence the +1. shortYear is the third and fourth characters
     * of the year text, e.g. 2024 gives 24.
     */
    fun dateToDateObjectConverter(timestamp: Long): DateObject {
        val dateObject = DateObject()
        val selectedDate = getCalendarInstance()
        selectedDate.time = Date(timestamp)
        dateObject.year = selectedDate[Calendar.YEAR]
        dateObject.month = selectedDate[Calendar.MONTH] + 1
        dateObject.day = selectedDate[Calendar.DATE]
        dateObject.shortYear = dateObject.year.toString().substring(2, 4).toInt()
        return dateObject
    }

    /**
     * Month is reduced by one back to Calendar's zero-based form; hours, minutes and seconds stay
     * cleared, so the result is midnight UTC of that day.
     */
    fun dateObjectToLong(dateObject: DateObject): Long {
        val selectedDate = getCalendarInstance()
        selectedDate.set(Calendar.YEAR, dateObject.year)
        selectedDate.set(Calendar.MONTH, dateObject.month - 1)
        selectedDate.set(Calendar.DATE, dateObject.day)
        return selectedDate.timeInMillis
    }

    /**
     * Hours are read as 0–23 in UTC, matching how timeObjectToLong writes them back.
     */
    fun timeToTimeObjectConverter(timestamp: Long): TimeObject {
        val timeObject = TimeObject()
        val selectedTime = getCalendarInstance()
        selectedTime.time = Date(timestamp)
        timeObject.minutes = selectedTime[Calendar.MINUTE]
        timeObject.hours = selectedTime[Calendar.HOUR_OF_DAY]
        return timeObject
    }

    /**
     * With no date fields set, the result is an offset from the epoch's start, e.g. 1:30 gives
     * 5,400,000 ms.
     */
    fun timeObjectToLong(timeObject: TimeObject): Long {
        val selectedTime = getCalendarInstance()
        selectedTime.set(Calendar.HOUR_OF_DAY, timeObject.hours)
        selectedTime.set(Calendar.MINUTE, timeObject.minutes)
        selectedTime.set(Calendar.MILLISECOND, 0)
        return selectedTime.timeInMillis
    }

    /**
     * If the whole string parses as a Long it is treated as milliseconds and turned into "h:mm"
     * first, e.g. "5400000" becomes "1:30" and then TimeObject(1, 30). Otherwise it must split on
     * ":" into exactly two integers, so "12:30:00" or "ab:10" gives null.
     */
    fun convertStringTimeObject(stringTime: String): TimeObject? {
        var stringTimeSplit = stringTime
        stringTime.toLongOrNull()?.let { stringTimeSplit = getStringTimeObject(it) }
        stringTimeSplit.split(TIME_SEPARATOR).let { time ->
            if (time.size == 2) {
                val hour = time[0].toIntOrNull()
                val min = time[1].toIntOrNull()
                return if (hour != null && min != null) TimeObject(hour, min) else null
            }
        }
        return null
    }

    /**
     * Hours are not wrapped at 24: 90,000,000 ms is 1500 minutes, giving 25 hours and 0 minutes.
     */
    fun getTimeObject(result: Long): TimeObject = getMinutesFromTime(result)
            .toInt()
            .let { totMinutes -> Pair(totMinutes.div(60), totMinutes.rem(60)) }
            .run { TimeObject(first, second) }

    /**
     * The sign is dropped and partial minutes are truncated, e.g. -119,999 ms gives 1.
     */
    fun getMinutesFromTime(result: Long): Long =
            TimeUnit.MILLISECONDS.toMinutes(abs(result))

    /**
     * Minutes are zero-padded to two digits and hours are not, e.g. 3,600,000 ms gives "1:00".
     */
    fun getStringTimeObject(result: Long): String = getTimeObject(result)
            .run { String.format(TIME_FORMAT, hours, minutes) }

    /**
     * Clearing resets every field to the epoch, 1 January 1970 00:00 UTC, so callers need only set
     * the fields they care about.
     */
    fun getCalendarInstance(): GregorianCalendar {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(UTC_FORMAT)) as GregorianCalendar
        calendar.clear()

        return calendar
    }
}
