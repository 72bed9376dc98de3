/*
 * Maps an ordinary month number to a timestamp in milliseconds. It sets the month on the calendar
 * from DateUtils and reads back the time, leaving the other fields as that calendar had them.
 */
package com.dalnenex.inkworks.form.calculations.functions.date

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal
import java.util.Calendar

class GetMonthFromDateFunction : AbstractFunction(Functions.MONTH.functionName, 1) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO
        if (parameters.isNullOrEmpty()) {
            return result
        }
        // Input that is null, empty, not an Int, or not positive returns zero. The value 0 is
        // rejected here, so it never becomes month -1.
        val value = BigDecimalUtils.bigDecimalToString(parameters.first()).toIntOrNull() ?: return result
        if (value > 0) {
            val calendar = DateUtils.getCalendarInstance()
            // Calendar.MONTH is zero-based, so the ordinary month number (1 for January) is
            // shifted down by one.
            calendar.set(Calendar.MONTH, value - 1)
            val date = BigDecimal.valueOf(calendar.timeInMillis)
            // Returns the timestamp only when it falls after the epoch, and returns zero
            // otherwise.
            if (date > BigDecimal.ZERO) {
                result = date
            }
        }
        return result
    }
}
