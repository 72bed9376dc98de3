/*
 * Lists the function names that form formulas may use and offers three lookups over them. One
 * checks for an exact name, one finds a name at the start of a text, and one returns the matching
 * constant or null.
 */
package com.dalnenex.inkworks.form.calculations.functions

enum class Functions(var functionName: String) {

    TIME_BEFORE("timebefore"),
    TIME_AFTER("timeafter"),
    WORKTIME("worktime"),
    CALC_HOURS("calc_hours"),
    CALC_MINS("calc_mins"),
    HOURS("hour"),
    MINS("min"),
    CALC_MONTH("calc_month"),
    CALC_DAYS("calc_days"),
    CALC_YEARS("calc_years"),
    DAY("day"),
    MONTH("month"),
    YEAR("year");

    companion object {

        /**
         * Returns true only when the name equals a constant's name exactly, so "hour(5)" gives
         * false.
         */
        fun doesFunctionsContainsName(name: String): Boolean {
            for (function in values()) {
                if (function.functionName == name) {
                    return true
                }
            }
            return false
        }

        /**
         * Checks names in declaration order and returns the first one the text starts with. For
         * example, "calc_days(…)" returns "calc_days" and "hour(3)" returns "hour".
         */
        fun textContainsAnyFormulaName(name: String): String? {
            for (function in values()) {
                if (name.startsWith(function.functionName)) {
                    return function.functionName
                }
            }
            return null
        }

        /**
         * A null name becomes an empty string, and no constant has an empty name, so null always
         * yields null.
         */
        fun findFunctionByName(name: String?): Functions? {
            values().forEach {
                if (it.functionName == (name.orEmpty())) {
                    return it
                }
            }
            return null
        }
    }
}
