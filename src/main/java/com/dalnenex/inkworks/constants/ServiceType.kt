package com.dalnenex.inkworks.constants

/**
 * Holds service names used for identifying which kind of service is going to be used for requests
 */
enum class ServiceType {
    /**
     * Selects which backend a request targets.
     */
    FORM_MANAGER, SERVICE_CENTER
}
