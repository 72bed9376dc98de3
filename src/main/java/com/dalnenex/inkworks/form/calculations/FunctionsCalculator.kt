/*
 * Evaluates a formula string with the EvalEx library after registering the form's date and time
 * functions, so formulas can call them by the names in Functions. Each call builds a new
 * Expression with DECIMAL64 precision, registers the functions, then evaluates it. The evaluation
 * runs inside avoidException, and the method returns zero unless that block reaches the assignment
 * of the evaluated value.
 */
package com.dalnenex.inkworks.form.calculations

import com.dalnenex.inkworks.extensions.avoidException
import com.dalnenex.inkworks.form.calculations.functions.date.CalculatingDaysFunction
import com.dalnenex.inkworks.form.calculations.functions.date.CalculatingMonthFunction
import com.dalnenex.inkworks.form.calculations.functions.date.CalculatingYearsFunction
import com.dalnenex.inkworks.form.calculations.functions.date.GetDaysFromDateFunction
import com.dalnenex.inkworks.form.calculations.functions.date.GetMonthFromDateFunction
import com.dalnenex.inkworks.form.calculations.functions.date.GetYearFromDateFunction
import com.dalnenex.inkworks.form.calculations.functions.time.CalculatingHoursFunction
import com.dalnenex.inkworks.form.calculations.functions.time.CalculatingMinutesFunction
import com.dalnenex.inkworks.form.calculations.functions.time.GetHoursFromTimeFunction
import com.dalnenex.inkworks.form.calculations.functions.time.GetMinsFromTimeFunction
import com.dalnenex.inkworks.form.calculations.functions.time.TimeAfterFunction
import com.dalnenex.inkworks.form.calculations.functions.time.TimeBeforeFunction
import com.dalnenex.inkworks.form.calculations.functions.time.WorktimeFunction
import com.udojava.evalex.Expression
import java.math.BigDecimal
import java.math.MathContext

class FunctionsCalculator {

    fun calculate(expression: String): BigDecimal {
        // Zero is the fallback result when the guarded block does not finish evaluating.
        var result = BigDecimal.ZERO
        avoidException("FunctionsCalculator") {
            // Sixteen digits keep a date in milliseconds whole; EvalEx's default keeps seven.
            val exp = Expression(expression, MathContext.DECIMAL64)
            // These three are registered through the lazy-function path, so they are added with
            // addLazyFunction rather than addFunction.
            exp.addLazyFunction(TimeBeforeFunction())
            exp.addLazyFunction(TimeAfterFunction())
            exp.addLazyFunction(WorktimeFunction())

            exp.addFunction(GetMinsFromTimeFunction())
            exp.addFunction(GetHoursFromTimeFunction())
            exp.addFunction(CalculatingHoursFunction())
            exp.addFunction(CalculatingMinutesFunction())

            exp.addFunction(CalculatingDaysFunction())
            exp.addFunction(CalculatingMonthFunction())
            exp.addFunction(GetDaysFromDateFunction())
            exp.addFunction(GetMonthFromDateFunction())
            exp.addFunction(GetYearFromDateFunction())
            exp.addFunction(CalculatingYearsFunction())
            exp.addFunction(GetYearFromDateFunction())

            // Evaluation happens only after every function is registered, so the formula can
            // resolve calls to any of these names.
            result = exp.eval()
        }
        return result
    }

    private companion object {
        private const val TAG = "FunctionsCalculator"
    }
}
