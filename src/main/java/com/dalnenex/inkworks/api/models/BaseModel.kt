/*
 * Gives every API model a nullable slot for an error result.
 */
package com.dalnenex.inkworks.api.models

open class BaseModel() {
    var errorModel: ErrorModel? = null
}
