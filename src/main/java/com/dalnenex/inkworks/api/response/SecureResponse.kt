package com.dalnenex.inkworks.api.response

import android.text.TextUtils
import com.dalnenex.inkworks.util.BaseLogger
import com.dalnenex.inkworks.util.XMLParser
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Class for XML response parsing:
 * "<response>
 *      <errorcode>{status}</errorcode>
 *      <message><![CDATA[{message}]]></message>
 *      <filedata><![CDATA[{data}]]></filedata>
 *      <extradata><![CDATA[{extra}]]></extradata>
 *   </response>"
 *
 * 'errorcode' - received code from the server;
 * 'message' - received message from the server;
 * 'filedata' - formatted data sent from the server, which is transformed into a ready-to-process
 * XML document and can be used further;
 * 'extradata' - same as the 'filedata' field, but this is optional.
 */
class SecureResponse(var originalXml: String) {

    companion object {
        private const val TAG = "SecureResponse"
        private const val RESPONSE_TAG = "response"
        private const val ERROR_TAG = "errorcode"
        private const val MESSAGE_TAG = "message"
        private const val FILE_DATA_TAG = "filedata"
        private const val EXTRA_DATA_TAG = "extradata"
    }

    /**
     * Error code received from the server
     */
    var errorCode = -1

    /**
     * Message received from the server
     */
    var message = ""

    /**
     * Gets the Document object containing the parsed XML data
     */
    var fileData: Document? = null
        private set

    /**
     * Gets the Document object containing the parsed XML data
     */
    var extraData: Document? = null
        private set

    /**
     * Initialize fields during class creation
     */
    init {
        // An empty input leaves every field at its default: errorCode -1, empty message, null
        // documents.
        if (!TextUtils.isEmpty(originalXml)) {
            try {
                val documentBuilder = XMLParser.parseXML(originalXml)
                if (documentBuilder != null) {
                    val nList = documentBuilder.getElementsByTagName(RESPONSE_TAG)
                    // Only the first response element is read; if none exists the cast throws and
                    // the catch below logs it, leaving defaults.
                    val nodeResponse = nList.item(0) as Element
                    val subNodeList = nodeResponse.childNodes
                    for (i in 0 until subNodeList.length) {
                        val node = subNodeList.item(i)
                        initFieldByNode(node)
                    }
                }
            } catch (e: Exception) {
                BaseLogger.logError(TAG, e.message)
            }
        }
    }

    private fun initFieldByNode(node: Node) {
        // Child lists include whitespace text nodes between tags; only elements carry fields.
        if (node.nodeType == Node.ELEMENT_NODE) {
            when (node.nodeName) {
                // A non-numeric code throws NumberFormatException, ending the loop for all
                // remaining children.
                ERROR_TAG -> errorCode = node.textContent.toInt()
                MESSAGE_TAG -> message = node.textContent

                // The CDATA text is itself parsed as a separate XML document.
                FILE_DATA_TAG -> fileData = XMLParser.parseXML(node.textContent)
                EXTRA_DATA_TAG -> extraData = XMLParser.parseXML(node.textContent)
            }
        }
    }

}
