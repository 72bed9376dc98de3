/*
 * Carries one boolean flag, false unless set, as a BaseModel subclass.
 */
package com.dalnenex.inkworks.api.models.response

import com.dalnenex.inkworks.api.models.BaseModel

data class ValidateUserModel(
    var isPatientSearchEnabled: Boolean = false

): BaseModel()
