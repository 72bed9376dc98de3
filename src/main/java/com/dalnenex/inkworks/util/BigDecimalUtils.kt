/*
 * Renders a BigDecimal plainly without trailing zeros, e.g. 1.50 gives "1.5"; null gives "0".
 */
package com.dalnenex.inkworks.util

import java.math.BigDecimal

object BigDecimalUtils {
    fun bigDecimalToString(value: BigDecimal?) : String {
        return value?.stripTrailingZeros()?.toPlainString() ?: "0"
    }
}
