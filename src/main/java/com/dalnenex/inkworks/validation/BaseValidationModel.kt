/*
 * Pairs a text with the strategy that checks it, its error message, a priority and an optional
 * override message.
 */
package com.dalnenex.inkworks.validation

import com.dalnenex.inkworks.validation.common.strategy.ValidationStrategy

data class BaseValidationModel(
    var text: String,
    var stategy: ValidationStrategy,
    var errorMsg: String,
    var priority: ValidationPriority = ValidationPriority.MEDIUM,
    var additionalMessage: String? = null
)
