/*
 * Parses a date string with a caller-supplied pattern in the default locale and splits it into a
 * DateObject of numeric parts.
 */
package com.dalnenex.inkworks.util.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object OneDateToNewDateConverter {

    fun convertDateToCommonFormat(oldFormat: String, date: String): DateObject {
        val result = DateObject()
        val simpleDateFormat = SimpleDateFormat(oldFormat, Locale.getDefault())
        val dateObject = simpleDateFormat.parse(date)
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = dateObject

        result.apply {
            year = calendar.get(Calendar.YEAR)
            // Calendar months count from zero, so January becomes 1.
            month = calendar.get(Calendar.MONTH) + 1
            day = calendar.get(Calendar.DAY_OF_MONTH)
            // Keeps the third and fourth digits, e.g. 2024 gives 24; a year with fewer than four
            // digits makes substring throw.
            shortYear = year.toString().substring(2, 4).toInt()
        }

        return result
    }

}
