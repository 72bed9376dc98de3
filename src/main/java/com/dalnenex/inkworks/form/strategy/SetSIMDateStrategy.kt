/*
 * Passes the DateObject's year, month and day, in that order, to the SpecialISOManager's setDate
 * when setValue runs.
 */
package com.dalnenex.inkworks.form.strategy

import com.dalnenex.inkworks.form.SpecialISOManager
import com.dalnenex.inkworks.util.date.DateObject

class SetSIMDateStrategy constructor(
        private val sim: SpecialISOManager,
        private val dateObject: DateObject
) : SetFormValueStrategy(){

    override fun setUIValue() {
        sim.setDate( dateObject.year, dateObject.month, dateObject.day)
    }
}
