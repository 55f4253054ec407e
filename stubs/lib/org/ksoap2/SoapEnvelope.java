/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry here).
 * Only what the app's SOAP services use: the SOAP 1.1 version constant and the request and reply
 * bodies that HttpTransportSE sends and fills.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the body to send and, after a call, the body received.
 */
public class SoapEnvelope {
    /** SOAP 1.1, the only version written. */
    public static final int VER11 = 110;
    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Namespace of xsi:nil. */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The body to send (a SoapObject). */
    public Object bodyOut;
    /** The body received: a SoapObject for the method's response element. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
