/*
 * One-argument expression function that keeps only the hour part of a time value. It reads the
 * argument as a Long, splits it with DateUtils.getTimeObject, clears the minutes and converts the
 * result back. Zero is returned for a null or empty list, text that is not a Long, a value of zero
 * or less, or a result that is not positive.
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal

class CalculatingHoursFunction : AbstractFunction(
    Functions.CALC_HOURS.functionName,
    1,
) {


    override fun eval(parameters: MutableList<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO

        if (parameters != null && parameters.size != 0) {
            // A string form with a fraction or one that is not numeric makes toLongOrNull return
            // null, so the value falls back to 0 and the result stays zero.
            val timestamp =
                BigDecimalUtils.bigDecimalToString(parameters.first()).toLongOrNull() ?: 0
            if (timestamp > 0) {
                val timeObject = DateUtils.getTimeObject(timestamp)
                // TimeObject fields are mutable vars, so the minutes are cleared in place before
                // converting back.
                timeObject.minutes = 0
                val hoursValue = DateUtils.timeObjectToLong(timeObject).toBigDecimal()
                if (hoursValue > BigDecimal.ZERO) result = hoursValue
            }
        }

        return result
    }

}
