/*
 * Replacement for ksoap2's SoapEnvelope (ksoap2 is served by no registry): only what the app's
 * SendData and SendDataFrame use. Holds the outgoing headers and body and the parsed reply.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    /**
     * SOAP 1.2's namespace here, for every version; ksoap2's ENV is SOAP 1.1's.
     */
    public static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    /** Elements written into the envelope's Header. */
    public Element[] headerOut;
    /** The request's body object. */
    public Object bodyOut;
    /** The reply's first Body element, as a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
