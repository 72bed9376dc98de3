/*
 * Returns how far the first time lies after the second, as a string, clamped at zero. For example,
 * (300, 120) gives "180" and (120, 300) gives "0".
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions

class TimeBeforeFunction : AbstractTwoTimeDifferenceFunction(
    functionName = Functions.TIME_BEFORE.functionName,
    paramsCount = 2,
) {
    override fun getTimestampDifference(
        firstTimestamp: Long,
        secondTimestamp: Long,
    ): String {
        val difference = firstTimestamp - secondTimestamp
        return if (difference > 0) {
            difference.toString()
        } else {
            "0"
        }
    }
}
