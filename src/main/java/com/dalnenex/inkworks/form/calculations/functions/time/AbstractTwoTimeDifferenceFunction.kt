/*
 * Base for two-argument expression functions that compare two times. lazyEval reads both arguments
 * as strings and turns each into a Long with prepareTimeToNormalVariant. Only when both convert
 * does it call the subclass's getTimestampDifference. In every other case the result stays "0",
 * and the returned LazyNumber reports that one string both as text and as a BigDecimal.
 */
package com.dalnenex.inkworks.form.calculations.functions.time

import com.dalnenex.inkworks.form.descriptor.field.TimeObject
import com.dalnenex.inkworks.util.BigDecimalUtils
import com.dalnenex.inkworks.util.DateUtils
import com.udojava.evalex.AbstractLazyFunction
import com.udojava.evalex.Expression
import java.math.BigDecimal

abstract class AbstractTwoTimeDifferenceFunction(
    functionName: String,
    paramsCount: Int,
) : AbstractLazyFunction(functionName, paramsCount) {
    companion object {
        /**
         * lazyEval works only when exactly this many arguments are given, whatever paramsCount a
         * subclass passes to the constructor.
         */
        private const val MAX_TIME_COUNT_ARGUMENTS = 2
        private const val FIRST_TIME_VARIABLE_INDEX = 0
        private const val SECOND_TIME_VARIABLE_INDEX = 1
    }

    override fun lazyEval(lazyParams: MutableList<Expression.LazyNumber>?): Expression.LazyNumber {
        // Default result for a null list, a wrong argument count, or an argument that cannot be
        // turned into a time.
        var result = "0"

        if (lazyParams != null && lazyParams.size == MAX_TIME_COUNT_ARGUMENTS) {
            // The string form is read so that time text which is not a number can still reach the
            // fallback parser.
            val firstString = lazyParams[FIRST_TIME_VARIABLE_INDEX].string
            val firstTime = prepareTimeToNormalVariant(firstString)

            val secondString = lazyParams[SECOND_TIME_VARIABLE_INDEX].string
            val secondTime: Long? = prepareTimeToNormalVariant(secondString)

            if (secondTime != null && firstTime != null) {
                result = getTimestampDifference(firstTime, secondTime)
            }
        }

        // The result is already computed, so the LazyNumber only wraps it, and eval fails if the
        // string is not numeric.
        return object : Expression.LazyNumber {
            override fun eval(): BigDecimal {
                return BigDecimal(result)
            }

            override fun getString(): String {
                return result
            }
        }
    }

    /**
     * Возвращает время в виде числа или null, если строку не удалось распознать
     */
    private fun prepareTimeToNormalVariant(timeString: String): Long? {
        // Numeric text is tried first. A NumberFormatException from toBigDecimal or toLong sends
        // the string to DateUtils.convertStringTimeObject, and a null TimeObject there makes the
        // method return null.
        val time = try {
            BigDecimalUtils.bigDecimalToString(timeString.toBigDecimal()).toLong()
        } catch (e: NumberFormatException) {
            //Время в неизвестном формате
            val timeObject: TimeObject? = DateUtils.convertStringTimeObject(timeString)
            timeObject?.let { DateUtils.timeObjectToLong(it) }
        }
        return time
    }

    /**
     * Called only when both arguments were converted. The returned string must be a valid
     * BigDecimal.
     */
    abstract fun getTimestampDifference(
        firstTimestamp: Long,
        secondTimestamp: Long,
    ): String
}
