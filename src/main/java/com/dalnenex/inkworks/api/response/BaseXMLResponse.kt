package com.dalnenex.inkworks.api.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import java.io.Serializable

/**
 * A basic XML POJO returning messages from the server, which will let the user know if a command was successful,
 * and a second CDATA holding the result of the query
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "response")
class BaseXMLResponse (
        @JsonProperty("errorcode")
        var errorCode: Int,
        @JsonProperty("message")
        var message: String,
        @JacksonXmlCData
        @JsonProperty("filedata")
        var fileData: String): Serializable
