/*
 * Re-runs form calculations after fields are filled in, and gathers the value-setting strategies
 * those calculations return. trigger walks the calculation fields in list order and, for each one,
 * gets its dependency fields from getCalculationFieldNameList. A calculation runs when any of its
 * dependencies is in the working set of filled-in names, and its own field name is then added to
 * that set, so later fields in the list can cascade from it. For repeating panels, the
 * per-instance managers are attached to the dependency descriptors before the check.
 * clearDuplicates is a separate helper that removes repeated update requests.
 */
package com.dalnenex.inkworks.form

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.form.descriptor.DynamicPanel
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor
import com.dalnenex.inkworks.form.strategy.SetFormValueStrategy
import com.dalnenex.inkworks.util.BaseLogger
import kotlin.Pair

class TriggerCalculation {

    /**
     * Synchronized so that only one trigger pass runs on this instance at a time; the strategy
     * list that trigger returns is not used here.
     */
    @Synchronized
    fun triggerAndCallStrategies(
        calculationFieldList: List<Calculation_Field>, repeatingISOManagers: HashMap<DynamicPanel?, MutableList<HashMap<String?, SpecialISOManager?>?>?>,
        filledInFieldName: MutableList<String?>, repeatingIndex: Int
    ) {
        BaseLogger.logError("JEKA", "Trigger calculation in RX method")
        trigger(calculationFieldList, repeatingISOManagers, filledInFieldName, repeatingIndex)
    }

    /**
     * Runs every calculation that depends on one of the filled-in fields. Fields calculated along the way
     * are treated as filled in for the calculations that follow.
     * @param calculationFieldList
     * @param filledInFieldName
     */
    fun trigger(calculationFieldList: List<Calculation_Field>,
                mRepeatingISOManagers: HashMap<DynamicPanel?, MutableList<HashMap<String?, SpecialISOManager?>?>?>, filledInFieldName: MutableList<String?>,
                repeatingIndex: Int) : MutableList<SetFormValueStrategy> {
        val strategyList = arrayListOf<SetFormValueStrategy>()
        // Copy, so that names added during cascading do not change the caller's list.
        val filledInFieldsClone = ArrayList<String?>()
        filledInFieldsClone.addAll(filledInFieldName)

        for (calculationField in calculationFieldList) {
            val listForAllDependency = getCalculationFieldNameList(calculationField.calculation_sectionList_Template)
            for (depFieldModel in listForAllDependency) {
                // For a repeating panel, index -1 means no instance, so the lookup is skipped;
                // otherwise the manager map of that panel instance is looked up and the matching
                // manager is attached to a SpecialISODescriptor dependency, so the calculation
                // reads that row's data. Lookup errors are logged and the dependency check still
                // runs.
                if (calculationField?.repeatingPanel != null && repeatingIndex != -1) {
                    try {
                        val dependentSpecialFieldsMap: HashMap<String?, SpecialISOManager?>? =
                            mRepeatingISOManagers[calculationField.repeatingPanel]?.get(repeatingIndex)

                        if (dependentSpecialFieldsMap?.containsKey(depFieldModel.fieldId) == true
                            && depFieldModel.descriptor is SpecialISODescriptor
                        ) {
                            (depFieldModel.descriptor as SpecialISODescriptor).setSpecialISOManager(
                                dependentSpecialFieldsMap[depFieldModel.fieldId]
                            )
                        }
                    } catch (ex: Exception) {
                        BaseLogger.logError("Calc", ex)
                    }
                }

                // The cascade only works forward: a field is seen as filled in only by
                // calculations that come after it in calculationFieldList.
                if (filledInFieldsClone.contains(depFieldModel.fieldName)) {

                    //found one field. Now call perform calculation after all logic.
                    filledInFieldsClone.add(calculationField!!.calcFieldDescriptor.fieldName)

                    if (calculationField != null) {
                        // The repeating-instance strategy is applied right away through setValue
                        // and also returned. Non-repeating strategies from
                        // performCalculationWithStrategies are only collected and are not applied
                        // in this method.
                        if (calculationField.repeatingPanel != null && repeatingIndex != -1) {
                            //repeatingIndex should not be -1 if it is multiple panel.
                            val setFormValueStrategy: SetFormValueStrategy? = calculationField!!.performCalculationForInstanceWithStrategy(repeatingIndex)
                            setFormValueStrategy?.setValue()
                            setFormValueStrategy?.let { strategyList.add(it) }
                        } else {
                            BaseLogger.logError(
                                "JEKA",
                                "Execute strategies for " + calculationField.calcFieldDescriptor.getmFdtCalc()
                            )
                            var list = calculationField.performCalculationWithStrategies()
                            strategyList.addAll(list)

                        }
                    }

                    // One match is enough, so each calculation field runs at most once per call,
                    // however many of its dependencies were filled in.
                    break
                }
            }
        }

        return strategyList
    }

    companion object {
        private const val TAG = "TriggerCalc"
        /**
         * Get all fieldNames in calculationSections
         * @param calculation_instance_sectionList
         */
        fun getCalculationFieldNameList(calculation_instance_sectionList: List<Calculation_Instance_Section>): List<FormModel> {
            val calculationFieldNameList = arrayListOf<FormModel>()
            for (sectionToCalculate in calculation_instance_sectionList) {
                // Sections whose string is a function name carry no field dependency and are
                // skipped.
                if (!Functions.doesFunctionsContainsName(sectionToCalculate.sectionString)) {
                    val dependency_sectionTemplate = sectionToCalculate.dependencySection_Template
                    if (dependency_sectionTemplate != null && dependency_sectionTemplate.dependencyView != null
                        && dependency_sectionTemplate.dependencyView!!.dependencyDescriptor != null
                    ) {
                        calculationFieldNameList.add(
                            FormModel(
                                dependency_sectionTemplate.dependencyView!!.dependencyDescriptor.fieldName,
                                dependency_sectionTemplate.dependencyView!!.dependencyDescriptor.fieldId,
                                dependency_sectionTemplate.dependencyView!!.dependencyDescriptor
                            )
                        )

                        // A linked view adds a second entry that has the linked view's field name
                        // but the dependency view's field id and descriptor, so a change to either
                        // name triggers the calculation.
                        if (dependency_sectionTemplate.linkedView != null && dependency_sectionTemplate.dependencyView!!.dependencyDescriptor != null) {
                            calculationFieldNameList.add(
                                FormModel(
                                    dependency_sectionTemplate.linkedView!!.dependencyDescriptor.fieldName,
                                    dependency_sectionTemplate.dependencyView!!.dependencyDescriptor.fieldId,
                                    dependency_sectionTemplate.dependencyView!!.dependencyDescriptor
                                )
                            )
                        }
                    }
                }

            }
            return calculationFieldNameList
        }

        /**
         * Keeps the first item for each (filledFieldName, repeatingIndex) pair, in order, relying
         * on Pair's value equality. Example: [(a,0),(a,1),(a,0)] becomes [(a,0),(a,1)].
         */
        fun clearDuplicates(list: MutableList<CalculateUpdateModel>): MutableList<CalculateUpdateModel> {
            val seen: MutableSet<Pair<Any?, Any?>> = HashSet()
            var temp: MutableList<CalculateUpdateModel> = ArrayList<CalculateUpdateModel>()
            for (item in list) {
                val p: Pair<Any?, Any?> = Pair(item.filledFieldName, item.repeatingIndex)
                if (seen.add(p)) {
                    temp.add(item)
                }
            }
            return temp
        }
    }
}
