/*
 * Turns a period in milliseconds into a whole count of days, counting the first day as well.
 */
package com.dalnenex.inkworks.form.calculations.functions.date

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Calculating days of a period given in milliseconds, counting the first day
 * */
class CalculatingDaysFunction : AbstractFunction(Functions.CALC_DAYS.functionName, 1) {

    /**
     * Input that is null, empty, not a whole Long, or not positive returns zero. For example, 36
     * hours (129,600,000 ms) truncates to 1 day, and adding 1 gives 2.
     */
    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO
        if (parameters.isNullOrEmpty()) {
            return result
        }
        val value = BigDecimalUtils.bigDecimalToString(parameters.first()).toLongOrNull() ?: return result
        if (value > 0) {
            val days = BigDecimal.valueOf(TimeUnit.DAYS.convert(value, TimeUnit.MILLISECONDS) + 1)
            if (days > BigDecimal.ZERO) {
                result = days
            }
        }
        return result
    }
}
