/*
 * Uses the same formula as TimeAfterFunction: the second time minus the first, clamped at zero.
 * For example, (100, 160) gives "60" and (100, 100) gives "0".
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.calculations.functions.Functions

class WorktimeFunction : AbstractTwoTimeDifferenceFunction(
    functionName = Functions.WORKTIME.functionName,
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
