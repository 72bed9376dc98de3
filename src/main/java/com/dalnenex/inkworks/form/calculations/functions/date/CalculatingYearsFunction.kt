/*
 * Turns a period in milliseconds into a count of 365-day years, using the same inclusive day count
 * as calc_days.
 */
package com.dalnenex.inkworks.form.calculations.functions.date

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class CalculatingYearsFunction : AbstractFunction(Functions.CALC_YEARS.functionName, 1) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO
        if (parameters.isNullOrEmpty()) {
            return result
        }
        val value = BigDecimalUtils.bigDecimalToString(parameters.first()).toLongOrNull() ?: return result
        if (value > 0) {
            // Leap days are ignored and the division truncates. For example, 364 full days gives
            // (364+1)/365 = 1, and 363 days gives 0.
            val years = BigDecimal.valueOf((TimeUnit.DAYS.convert(value, TimeUnit.MILLISECONDS) + 1) / 365)
            if (years > BigDecimal.ZERO) {
                result = years
            }
        }
        return result
    }
}
