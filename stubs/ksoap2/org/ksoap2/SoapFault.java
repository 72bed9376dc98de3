/*
 * Replacement for ksoap2's SoapFault (ksoap2 is served by no registry): a SOAP 1.2 Fault read from
 * a reply, with its code and reason.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * Lacks ksoap2's faultactor and detail fields.
     */
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
