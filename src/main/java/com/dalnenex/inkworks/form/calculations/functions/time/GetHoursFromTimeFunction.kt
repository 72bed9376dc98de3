/*
 * One-argument expression function that turns an hour count into a time value. It converts
 * TimeObject(hours) with DateUtils.timeObjectToLong and returns zero when the input or the result
 * is not positive.
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.form.descriptor.field.TimeObject
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal

class GetHoursFromTimeFunction : AbstractFunction(
    Functions.HOURS.functionName,
    1,
) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result: BigDecimal = BigDecimal.ZERO

        if (!parameters.isNullOrEmpty()) {
            // The count is parsed as a double and then truncated by toInt. For example, 2.75
            // becomes 2 hours, and 0.5 passes the check below but becomes 0 hours.
            val hours = BigDecimalUtils.bigDecimalToString(parameters.first()).toDoubleOrNull() ?: 0.0
            if (hours > 0.0) {
                val hoursValue = DateUtils.timeObjectToLong(TimeObject(hours.toInt())).toBigDecimal()
                if (hoursValue > BigDecimal.ZERO) result = hoursValue
            }
        }

        return result
    }
}
