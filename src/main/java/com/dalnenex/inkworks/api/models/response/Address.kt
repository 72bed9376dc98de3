package com.dalnenex.inkworks.api.models.response

/**
 *  Represents a postal address.
 */
data class Address(
    var address: String? = "",
    var addressSecond: String? = "",
    var addressThird: String? = "",
    var city: String? = "",
    var county: String? = "",
    var postcode: String? = "",
    var country: String? = ""
)
