/*
 * One-argument expression function that turns a minute count into a time value. It converts
 * TimeObject(hours = 0, minutes = n) with DateUtils.timeObjectToLong and gives zero in all failing
 * cases.
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.form.descriptor.field.TimeObject
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractFunction
import java.math.BigDecimal

class GetMinsFromTimeFunction : AbstractFunction(
    Functions.MINS.functionName,
    1,
) {

    override fun eval(parameters: List<BigDecimal>?): BigDecimal {
        var result = BigDecimal.ZERO

        if (!parameters.isNullOrEmpty()) {
            // Unlike the hours function, a count with a fraction such as "1.5", or one outside the
            // Int range, fails toIntOrNull and gives 0.
            val minutes = BigDecimalUtils.bigDecimalToString(parameters.first()).toIntOrNull() ?: 0
            if (minutes > 0) {
                val minutesValue = DateUtils.timeObjectToLong(
                    TimeObject(
                        hours = 0,
                        minutes = minutes,
                    )
                ).toBigDecimal()
                // A result that is not positive leaves the return value at zero.
                if (minutesValue > BigDecimal.ZERO) result = minutesValue
            }
        }

        return result
    }

}
