/*
 * Maps a day number to a timestamp in milliseconds. It takes the calendar from DateUtils, sets its
 * day of month, and reads back the time.
 */
package com.dalnenex.inkworks.form.calculations.functions.date

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal
import java.util.Calendar

class GetDaysFromDateFunction : AbstractFunction(Functions.DAY.functionName, 1) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO
        if (parameters.isNullOrEmpty()) {
            return result
        }
        // Anything that does not parse as an Int, such as a fractional value's text, returns zero,
        // and so does zero or a negative day.
        val value = BigDecimalUtils.bigDecimalToString(parameters.first()).toIntOrNull() ?: return result
        if (value > 0) {
            val calendar = DateUtils.getCalendarInstance()
            // Only the day of month changes, and every other field keeps whatever
            // getCalendarInstance set.
            calendar.set(Calendar.DAY_OF_MONTH, value)
            val date = BigDecimal.valueOf(calendar.timeInMillis)
            // A timestamp at or before the epoch is treated as no result and returns zero.
            if (date > BigDecimal.ZERO) {
                result = date
            }
        }
        return result
    }
}
