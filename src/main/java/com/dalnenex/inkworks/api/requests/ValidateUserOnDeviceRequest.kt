package com.dalnenex.inkworks.api.requests

import android.content.Context
import android.text.TextUtils
import com.dalnenex.inkworks.constants.ServiceType

/**
 * This request will validate a user on the device
 *
 * @property username a [String] of the user's username
 * @property password a [String] of the user's password
 * @constructor constructs the request object
 * */
class ValidateUserOnDeviceRequest(context: Context, private var username: String = "",
                                  private var password: String = ""): SecureRequest(context) {

    /**
     * The username and password are HTML-encoded so characters such as "&" or "<" become entities
     * and stay inside their elements. An empty default produces empty tags.
     */
    override fun buildXMLBody() =
            String.format(USERNAME_XML, TextUtils.htmlEncode(username)) +
            String.format(PASSWORD_XML, TextUtils.htmlEncode(password))

    /**
     * This request uses the form-manager service and the newer message-version data tag from
     * SecureRequest.
     */
    override fun buildServiceType() = ServiceType.FORM_MANAGER

    override fun buildFunctionName() = FUNCTION_NAME

    /**
     * A companion object which holds some static XML elements of the request
     * */
    private companion object {

        /** Username xml tag */
        const val USERNAME_XML = "<username>%1\$s</username>\n"

        /** Password xml tag */
        const val PASSWORD_XML = "<password>%1\$s</password>\n"

        /** The function name of the request */
        const val FUNCTION_NAME = "validateuserondevice"
    }
}
