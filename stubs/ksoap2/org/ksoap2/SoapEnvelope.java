// Stands in for the unserved ksoap2 library (org.ksoap2.SoapEnvelope), written from the app's calls.
package org.ksoap2;

/**
 * A SOAP envelope: the version it speaks, and the body object that the reply carried.
 */
public class SoapEnvelope {
    /** SOAP 1.2 (namespace http://www.w3.org/2003/05/soap-envelope), the only version the app uses. */
    public static final int VER12 = 120;
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    public int version;
    /** The first element inside the reply's Body, as a SoapObject; null when the Body is empty. */
    public Object bodyIn;
    /** The request object written into the Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
