package com.dalnenex.inkworks.util

import java.io.ByteArrayInputStream

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

import org.w3c.dom.Document
import org.w3c.dom.NodeList

object XMLParser {

    fun parseXML(xml: String): Document {
        val inputStream = ByteArrayInputStream(xml.toByteArray())

        // External entities, external DTD loading, XInclude and entity expansion are switched off,
        // so parsing a string never fetches outside content. A feature that the platform
        // parser does not support is skipped.
        val dbFactory = DocumentBuilderFactory.newInstance()
        setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-general-entities", false)
        setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-parameter-entities", false)
        setFeatureIfSupported(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        dbFactory.isXIncludeAware = false
        dbFactory.isExpandEntityReferences = false
        val dBuilder = dbFactory.newDocumentBuilder()
        // The stream is closed only after a successful parse. If parse throws, the exception
        // propagates and close is skipped; for an in-memory stream, skipping it leaks nothing.
        return dBuilder.parse(inputStream).also {
            inputStream.close()
        }
    }

    private fun setFeatureIfSupported(factory: DocumentBuilderFactory, name: String, value: Boolean) {
        try {
            factory.setFeature(name, value)
        } catch (e: ParserConfigurationException) {
            // The platform parser does not support this feature.
        }
    }

    /**
     * get the value of a node in the nodelist at the index [index]
     * if that node is named [nodeName]; otherwise null
     */

    fun getNodeValueByIndex(certList: NodeList, index: Int, nodeName: String): String? {
        // An index past the end gives null rather than an exception. A matching node with no child
        // throws on firstChild.
        if (certList.length > index) {
            val node = certList.item(index)
            if (node.nodeName == nodeName) {
                return node.firstChild.nodeValue
            }
        }
        return null
    }
}
