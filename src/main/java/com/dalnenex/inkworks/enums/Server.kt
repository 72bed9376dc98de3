/*
 * Names each server environment with its base API address; since api is a var, any caller can
 * overwrite it at runtime.
 */
package com.dalnenex.inkworks.enums

/**
 * Enum class: Server
 * Servers environments.
 *
 */
enum class Server(var api: String) {


    INKWRX_LIVE(api = "https://live.service.example"),
    INKWRX_PRELIVE(api = "https://prelive.service.example"),

    WORKSTREME(api = "https://portal.partner.example"),


    API_DEV(api = "https://dev.service.example")
}
