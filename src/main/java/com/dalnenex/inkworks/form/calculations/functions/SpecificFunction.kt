/*
 * Gives subclasses a common way to clean a function call's text before they compute a string
 * result.
 */
package com.dalnenex.inkworks.form.calculations.functions

abstract class SpecificFunction {

    /**
     * Removes every parenthesis and every occurrence of the function's name, so "hour(12)" becomes
     * "12".
     */
    fun calculate(expression: String): String {
        return calculateExpression(
            expression.replace("(", "").replace(")", "").replace(functionName.functionName, "")
        )
    }

    protected abstract fun calculateExpression(expression: String): String

    protected abstract val functionName: Functions

    companion object {
        const val DEFAULT_RESULT = "0"
    }
}
