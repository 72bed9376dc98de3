/*
 * One-argument expression function that returns DateUtils.getMinutesFromTime for the argument read
 * as a Long. Zero is returned for a null or empty list, text that toLongOrNull rejects, an input
 * of zero or less, or a minutes value that is not positive.
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal

class CalculatingMinutesFunction : AbstractFunction(
    Functions.CALC_MINS.functionName,
    1,
) {

    override fun eval(parameters: MutableList<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO

        if (parameters != null && parameters.size != 0) {
            val timestamp =
                BigDecimalUtils.bigDecimalToString(parameters.first()).toLongOrNull() ?: 0
            if (timestamp > 0) {
                val minutesValue = DateUtils.getMinutesFromTime(timestamp).toBigDecimal()
                if (minutesValue > BigDecimal.ZERO) result = minutesValue
            }
        }

        return result
    }
}
