package com.dalnenex.inkworks.enums

/**
 * Class: ActivityResults
 * The purpose of this class is to save the result codes between activities.
 *
 */
enum class ActivityResults(val code: Int) {


    /**
     * Request or result code passed between activities; keep it distinct from other codes in use.
     */
    VALIDATE_USER_FINISHED(100)
}
