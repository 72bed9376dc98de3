package com.dalnenex.inkworks.api.requests

import android.content.Context

abstract class OldSecureRequest(context: Context) : SecureRequest(context) {

    init {
        // These overrides must run before buildRequest, which concatenates the tags; the subclass
        // init runs after the parent's defaults are set.
        dataTag = "<data>\n" // Old format has no message version
        deviceIdTag = "<tabletid>%1\$s</tabletid>\n"
        deviceTypeTag = "<device>\n"
    }
}
