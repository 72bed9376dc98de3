/*
 * Turns a formula's sections into one CalculationResult: buildExpression asks each section for its
 * CalculationModel, judges it, and joins the usable section strings in list order. A missing TIME
 * or DATE value becomes 0.0 unless the formula names one of the companion's functions, in which
 * case that section counts as empty. Along the way it records the TIME or DATE type and any named
 * function on the shared result object. initResultVariant then folds the per-section verdicts into
 * one overall verdict.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations

import com.dalnenex.inkworks.form.CalculationResult
import com.dalnenex.inkworks.form.CalculationResultVariant
import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.util.BaseLogger

class CalculationHelper {

    companion object {
        // Formulas using any of these need every time/date section to have a value
        private val FUNCTIONS_WITH_ALL_REQUIRED_VALUES = mutableListOf(
            Functions.TIME_BEFORE,
            Functions.TIME_AFTER, Functions.CALC_MINS, Functions.CALC_HOURS, Functions.MINS,Functions.HOURS, Functions.WORKTIME
        )
    }

    fun buildExpression(list: List<Calculation_Instance_Section>, calculationFormula: String): CalculationResult{
        val result = CalculationResult()
        val resultsVariants = arrayListOf<CalculationResultVariant>()
        var functionsContain = false
        val functions = convertArrayOfFunctionsToStringArray(FUNCTIONS_WITH_ALL_REQUIRED_VALUES)
        // This is a plain substring match, so the flag is set if any listed function name appears
        // anywhere in the formula text.
        functions.forEach {
            if(calculationFormula.contains(it)){
               functionsContain = true
            }
        }
        val answerBuilder = StringBuilder()

        list.forEach {

            val calculationResult = it.getSectionStringCalculation()

            BaseLogger.logDebugMessage("TRACE", "Retrieved section: ${calculationResult}")

            // A missing model, or a SIMPLE section with no value, marks the result INVALID and
            // appends nothing to the expression.
            if(calculationResult == null ||
                    (calculationResult.type == CalculationType.SIMPLE && calculationResult.result == null)){
                resultsVariants.add(CalculationResultVariant.INVALID )
            }else if((calculationResult.type == CalculationType.TIME || calculationResult.type == CalculationType.DATE) && calculationResult.result == null){
                if(functionsContain == true){
                    resultsVariants.add(CalculationResultVariant.EMPTY_RESULT )
                }else{
                    resultsVariants.add(CalculationResultVariant.CORRECT )
                    // Example: a section yielding 2 followed by a TIME section with no value gives
                    // 20.0, since pieces are joined with nothing between them.
                    answerBuilder.append("0.0")
                    checkCalculationType(calculationResult.type, result)
                }
            } else {
                // A section whose text is a known function name sets finalFunction; if several
                // match, the last one read wins.
                val function = Functions.findFunctionByName(calculationResult.result)
                if(function != null){
                    result.finalFunction = function
                }

                resultsVariants.add(CalculationResultVariant.CORRECT)
                answerBuilder.append(calculationResult.result)
                checkCalculationType(calculationResult.type, result)
            }
        }
        result.result = answerBuilder
        initResultVariant(resultsVariants,  result)

        return result
    }
    /**
     * INVALID outranks EMPTY_RESULT, which outranks CORRECT; an empty list of sections gives
     * CORRECT.
     */
    private fun initResultVariant(resultsVariants: List<CalculationResultVariant>, result: CalculationResult){
        val invalidResults = resultsVariants.filter { it == CalculationResultVariant.INVALID }
        val emptyResults = resultsVariants.filter {it == CalculationResultVariant.EMPTY_RESULT }

        if(invalidResults.isNotEmpty()){
            result.resultVariant = CalculationResultVariant.INVALID
            return
        }else if(emptyResults.isNotEmpty()){
            result.resultVariant = CalculationResultVariant.EMPTY_RESULT
            return
        }else{
            result.resultVariant = CalculationResultVariant.CORRECT
            return
        }

    }
    /**
     * SIMPLE leaves the stored type untouched, so the last TIME or DATE section read decides it.
     */
    private fun checkCalculationType(calculationType: CalculationType, calculationResult: CalculationResult){
        when(calculationType){
            CalculationType.TIME, CalculationType.DATE -> calculationResult.calculationType = calculationType
            else -> {}
        }
    }
    private fun convertArrayOfFunctionsToStringArray(functions: List<Functions>?) : List<String>{
        val result = ArrayList<String>()
        functions?.forEach {
            result.add(it.functionName)
        }
        return result
    }
}
