/*
 * Builds a SOAP 1.2 envelope whose body carries a timestamp and the request XML encrypted with a
 * key derived from that timestamp. The constructor does all the work. It encrypts first, and only
 * on success does it fill the body, pick the endpoint from the service type, add WS-Addressing
 * Action and To headers and collect HTTP headers. If encryption returns null, isEncryptedOk
 * becomes false and the envelope is left with no body, headers or URL, so the flag must be checked
 * before sending.
 */
package com.dalnenex.inkworks.api.base.send

import com.dalnenex.inkworks.BuildConfig
import com.dalnenex.inkworks.connect.SecurityModule.Encryption
import com.dalnenex.inkworks.constants.ServiceType
import com.dalnenex.inkworks.extensions.currentDate
import com.dalnenex.inkworks.util.DateUtils
import java.util.ArrayList
import org.ksoap2.HeaderProperty
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.kxml2.kdom.Element
import org.kxml2.kdom.Node

class SendDataFrame(name: String, nameSpace: String, dataXml: String,
                    serviceType: ServiceType) : SoapSerializationEnvelope(SoapEnvelope.VER12) {

    /**
     * Stays true unless convertData returns null. In that case usedService, usedURL and
     * headerProperties all stay empty.
     */
    var isEncryptedOk = true
        private set
    var usedService: String = ""
        private set
    var usedURL: String = ""
        private set
    val headerProperties = ArrayList<HeaderProperty>()

    companion object {
        // Slice bounds into the formatted timestamp. For a timestamp of length n, the key takes
        // characters 9 to n-1, then characters 0 to 7, so the character at index 8 is never used
        // in the key.
        private const val START_CRYPT_INDEX = 0
        private const val END_CRYPT_INDEX = 8
        private const val FINISH_CRYPT_INDEX = 9
        private const val DATE = "Date"
        private const val DATA = "Data"

        // Full endpoint URLs built on the configured server base. The chosen one also becomes the
        // text of the To header.
        private val FORM_SERVICE_API = "${BuildConfig.SERVER.api}/formmanagersec/service/DestFormServiceSec.svc"
        private val SERVICE_CENTER_API = "${BuildConfig.SERVER.api}/servicecentersec/service/SvcCenterSecService.svc"

        // Contract prefixes for the Action header, which joins namespace, prefix and method name.
        // For example, namespace N with the service center gives N followed by
        // ISvcCenterSecService/SendData.
        private const val FORM_SERVICE = "IDestFormServiceSec/"
        private const val SERVICE_CENTER = "ISvcCenterSecService/"
        val uploadMethodOfGetData = "SendData"
        private const val ELEMENT_ACTION = "Action"
        private const val ELEMENT_TO = "To"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val HEADER_APPLICATION = "application/soap+xml"
        private const val HEADER_ACCEPT = "Accept"
        private const val HEADER_CONNECTION = "Connection"
        private const val HEADER_CONNECTION_TYPE = "close"
        // WS-Addressing namespace for the Action and To header elements.
        private const val WSA = "http://www.w3.org/2005/08/addressing"
    }


    init {
        val packet = SoapObject(nameSpace, name)

        // One timestamp string is both sent as the Date property and used to derive the key, so
        // the two always match.
        val timestampFormattedString = DateUtils.formatDateForDataFrame(currentDate)
        val encryptedDataXML = this.convertData(dataXml, timestampFormattedString, 1)

        if (encryptedDataXML == null) {
            isEncryptedOk = false
        } else {
            initSendData(nameSpace, timestampFormattedString, encryptedDataXML, packet)

            dotNet = true
            outputSoapObject = packet
            // Must run before initHeaderOut, which reads usedService and usedURL to build the
            // Action and To headers.
            initUsedURL(serviceType)
            initHeaderOut(nameSpace)

            addAdornments = false
            implicitTypes = false
            this.buildHeaderProperties()
        }
    }

    /**
     * Date is added before Data, which fixes their order in the body. Both properties are
     * qualified with the caller's namespace.
     */
    private fun initSendData(nameSpace: String?, timestampFormattedString: String, encryptedDataXML: String,
                             packet: SoapObject) {
        val dateParamPropertyInfo = PropertyInfo().apply {
            name = DATE
            type = PropertyInfo.STRING_CLASS
            value = timestampFormattedString
            namespace = nameSpace
        }
        packet.addProperty(dateParamPropertyInfo)

        val dataParamPropertyInfo = PropertyInfo().apply {
            name = DATA
            type = PropertyInfo.STRING_CLASS
            value = encryptedDataXML
            namespace = nameSpace
        }
        packet.addProperty(dataParamPropertyInfo)
    }

    private fun initUsedURL(serviceType: ServiceType?) {
        // Any type other than SERVICE_CENTER, null included, falls back to the form service.
        if (serviceType == ServiceType.SERVICE_CENTER) {
            usedService = SERVICE_CENTER
            usedURL = SERVICE_CENTER_API
        } else {
            usedService = FORM_SERVICE
            usedURL = FORM_SERVICE_API
        }
    }

    private fun initHeaderOut(nameSpace: String?) {
        val actionElement = Element().createElement(WSA, ELEMENT_ACTION)
        actionElement.addChild(Node.TEXT, nameSpace + usedService + uploadMethodOfGetData)

        val toElement = Element().createElement(WSA, ELEMENT_TO)
        toElement.addChild(Node.TEXT, usedURL)

        // Replaces any earlier header elements with exactly Action followed by To.
        headerOut = arrayOf(actionElement, toElement)
    }

    private fun buildHeaderProperties() {
        headerProperties.add(HeaderProperty(HEADER_CONTENT_TYPE, HEADER_APPLICATION))
        headerProperties.add(HeaderProperty(HEADER_ACCEPT, HEADER_APPLICATION))
        headerProperties.add(HeaderProperty(HEADER_CONNECTION, HEADER_CONNECTION_TYPE))
    }

    /**
     * mode and the trailing false are passed unchanged to Encryption.convertData. A null result
     * from it is the only thing that marks the frame as failed.
     */
    private fun convertData(dataXml: String, timestampString: String, mode: Int): String? {
        timestampString.apply {
            // Key: tail of the timestamp, a fixed passphrase, then the head of the timestamp
            val shuffledDate = substring(FINISH_CRYPT_INDEX) + """<ENCRYPTION_KEY_PART>""" + substring(START_CRYPT_INDEX, END_CRYPT_INDEX)
            return Encryption.convertData(dataXml, shuffledDate, mode, false)
        }
    }

}
