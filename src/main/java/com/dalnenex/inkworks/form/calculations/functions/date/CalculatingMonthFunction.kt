/*
 * Turns a period in milliseconds into a count of 30-day months, using the same inclusive day count
 * as calc_days.
 */
package com.dalnenex.inkworks.form.calculations.functions.date

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class CalculatingMonthFunction : AbstractFunction(Functions.CALC_MONTH.functionName, 1) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO
        if (parameters.isNullOrEmpty()) {
            return result
        }
        val value = BigDecimalUtils.bigDecimalToString(parameters.first()).toLongOrNull() ?: return result
        if (value > 0) {
            // Integer division truncates the result. For example, 29 days (2,505,600,000 ms) gives
            // (29+1)/30 = 1, and 28 days gives 29/30 = 0, which stays zero.
            val month = BigDecimal.valueOf((TimeUnit.DAYS.convert(value, TimeUnit.MILLISECONDS) + 1) / 30)
            if (month > BigDecimal.ZERO) {
                result = month
            }
        }
        return result
    }
}
