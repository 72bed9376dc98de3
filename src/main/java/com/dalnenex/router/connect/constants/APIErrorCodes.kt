/*
 * Holds integer error codes as compile-time constants in one object, so callers can compare a code
 * against a name instead of a bare number.
 */
package com.dalnenex.router.connect.constants

object APIErrorCodes {

    /**
     * Codes below zero stay clear of the positive range, which runs from 100 to 170 with gaps.
     */
    const val FORCE_USER_LOGIN = -1
    const val INTERNAL_DATA_PARSE_EXCEPTION_CODE = -2

    const val DATA_PARSE_ERROR_CODE = -9
    const val UNDEFINED_LOGIN_ERROR_ONE = 100
    const val INCORRECT_USER_GUID = 101
    const val PATIENT_FUNCTIONALITY_NOT_AUTHORIZED = 103

    const val CLIENT_LOCKED = 110
    const val USER_ACCOUNT_LOCKED = 120
    const val UNDEFINED_LOGIN_ERROR_FOUR = 130
    const val INVALID_LOGIN_OR_PASSWORD = 140
    const val DEVICE_NOT_ASSIGNED = 155
    const val USER_GUID_EXPIRED = 170
}
