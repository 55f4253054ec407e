/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not served by
 * any registry here). Only what the app's SOAP services set.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * true writes the request's parameters in the method's namespace, the form a .NET (WCF)
     * service reads; false leaves them unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets the SoapObject to send as the body. */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
