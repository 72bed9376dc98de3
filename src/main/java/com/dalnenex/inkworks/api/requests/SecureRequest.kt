package com.dalnenex.inkworks.api.requests

import android.content.Context
import android.os.Build
import com.dalnenex.inkworks.constants.ServiceType
import com.dalnenex.inkworks.core.InkworksService

/**
 * An abstraction of a secure request. Will handle the common elements of those requests
 *
 * @constructor Constructor
 * @param context the context of the calling class
 */
abstract class SecureRequest(protected val context: Context) {

    /** The opening data tag of the request */
    protected var dataTag = "<data messageversion=\"3\">\n"

    /** The format of the tag holding the tablet ID to be included in the request */
    protected var deviceIdTag = "<deviceid>%1\$s</deviceid>\n"

    /** The device attributes */
    protected var deviceTypeTag = "<device type=\"router\">\n"

    /**
     * This is used to make the request
     *
     * @return a formatted xml [String] with the objects passed into the constructor
     */
    fun buildRequest(): String =
        dataTag +
        buildXmlDeviceTag() +
        String.format(FUNCTION_NAME_XML, buildFunctionName()) +
        buildXMLBody() +
        DATA_CLOSED_TAG_XML

    /**
     * A [String] tag which sits inside the data tags for the request, which will vary depending on
     * the action
     *
     * @return Overridable [String] of xml to go inside the data tags which will vary dependent on
     * request type
     */
    protected abstract fun buildXMLBody(): String

    /**
     * Nearly all XML requests include a device tag which contains the device information so include
     * it it here
     *
     * @return a formatted [String] of the device XML element
     */
    protected open fun buildXmlDeviceTag() =
            deviceTypeTag +
            MOBILE_OS_XML +
            String.format(MOBILE_OS_VERSION_XML, Build.VERSION.RELEASE) +
            String.format(MOBILE_MANUFACTURER_XML, Build.MANUFACTURER) +
            String.format(MOBILE_MODEL_XML, Build.MODEL) +
            String.format(deviceIdTag, InkworksService.getTabletId()) +
            DEVICE_CLOSE_TAG_XML

    /**
     * Returns a [String] of the type of service used to make the secure request i.e.
     * [ServiceType.FORM_MANAGER] or [ServiceType.SERVICE_CENTER]
     */
    abstract fun buildServiceType(): ServiceType

    /**
     * A [String] function name of the request
     *
     * @return a [String] of the function name, if applicable to be wrapped in xml tags
     */
    protected abstract fun buildFunctionName(): String

    /**
     * Contains the common attributes which will need to be included in most requests
     */
    protected companion object {

        /** Constant end of data tag */
        const val DATA_CLOSED_TAG_XML = "</data>"

        /** A constant XML tag with the function name of the request */
        private const val FUNCTION_NAME_XML = "<function>%1\$s</function>\n"

        /** A constant XML tag to wrap the mobile operating system of the user's device */
        const val MOBILE_OS_XML = "<os>Android</os>\n"

        /** A constant XML tag to wrap the mobile OS version of the user's device */
        const val MOBILE_OS_VERSION_XML = "<osversion>%1\$s</osversion>\n"

        /** A constant XML tag to wrap the mobile manufacturer of the user's device */
        const val MOBILE_MANUFACTURER_XML = "<make>%1\$s</make>\n"

        /** A constant XML tag to wrap the mobile model of the user's device */
        const val MOBILE_MODEL_XML = "<model>%1\$s</model>\n"

        /** A constant XML tag to close the device data tag */
        const val DEVICE_CLOSE_TAG_XML = "</device>\n"
    }
}
