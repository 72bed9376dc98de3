/*
 * Sets hours and minutes from a TimeObject on the SpecialISOManager when setValue runs, logging
 * them first.
 */
package com.dalnenex.inkworks.form.strategy

import com.dalnenex.inkworks.form.SpecialISOManager
import com.dalnenex.inkworks.form.descriptor.field.TimeObject
import com.dalnenex.inkworks.util.BaseLogger

class SetSIMTimeStrategy constructor(
        private val sim: SpecialISOManager,
        private val timeObject: TimeObject?
) : SetFormValueStrategy() {

    override fun setUIValue() {
        if(timeObject != null){
            BaseLogger.logError("TRACE", "Set time final to UI: ${timeObject.hours}:${timeObject.minutes}")

            sim.setTime(timeObject.hours, timeObject.minutes)
        }else{
            sim.setValue(arrayOf())
        }
    }
}
