/*
 * Subclasses implement setUIValue; callers invoke setValue, which runs it inside avoidException
 * with this class's tag.
 */
package com.dalnenex.inkworks.form.strategy

import com.dalnenex.inkworks.extensions.avoidException

abstract class SetFormValueStrategy {

    companion object {
        private const val TAG = "SetFormValueStrategy"
    }

    fun setValue(){
        avoidException(TAG){
            setUIValue()
        }
    }

    abstract fun setUIValue()

}
