/*
 * Returns how far the second time lies after the first, as a string, clamped at zero. For example,
 * (120, 300) gives "180" and (300, 120) gives "0".
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions

class TimeAfterFunction : AbstractTwoTimeDifferenceFunction(
    functionName = Functions.TIME_AFTER.functionName,
    paramsCount = 2,
) {
    override fun getTimestampDifference(
        firstTimestamp: Long,
        secondTimestamp: Long,
    ): String {
        val difference = secondTimestamp - firstTimestamp
        return if (difference > 0) {
            difference.toString()
        } else {
            "0"
        }
    }
}
