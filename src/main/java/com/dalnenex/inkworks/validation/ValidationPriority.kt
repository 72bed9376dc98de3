/*
 * Two priority levels a validation model can carry; MEDIUM is the model's default.
 */
package com.dalnenex.inkworks.validation

enum class ValidationPriority {
    HIGH,
    MEDIUM
}
