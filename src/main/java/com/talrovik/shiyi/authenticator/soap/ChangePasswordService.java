/*
 * Sends one UpdateUser SOAP call with a user JSON string and a version number, and returns the
 * response body as a SoapObject. The constructor only stores the two strings. LoadResult builds a
 * new request and transport on every call, so it can be called again on the same instance. Network
 * failures are retried through a per-thread counter kept on the instance.
 */
package com.talrovik.shiyi.authenticator.soap;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 更改密码
 */
public class ChangePasswordService implements ISoapService {
    private static final String MethodName = "UpdateUser";
    private static final String SOAP_ACTION = NameSpace + "IAndroidService/" + MethodName;

    /**
     * Counts failed attempts for each thread and each instance. It is not cleared after a success,
     * so a later call on the same thread starts from whatever count is left.
     */
    private ThreadLocal<Integer> retryCounter = new ThreadLocal<>();
    private   String userJson;
    private   String verNo;

    public ChangePasswordService(String userJson, String verNo) {

        this.userJson = userJson;
        this.verNo = verNo;

    }

    @Override
    public SoapObject LoadResult() throws IOException, XmlPullParserException {
        SoapObject Request = new SoapObject(NameSpace, MethodName);
        Request.addProperty("loginUser", userJson);
        Request.addProperty("verNo", verNo);
        Request.addProperty("other", verNo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = Request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            ht.debug = false;
            ht.call(SOAP_ACTION, envelope);
            System.out.println("Call Successful!");
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (IOException e) {
            // A count of null or 1 leads to another recursive attempt, and a count of 2 throws the
            // wrapped IOException, so three failures in a row end the chain.
            Integer tryC = retryCounter.get();
            if (tryC == null) {
                retryCounter.set(1);
            } else if (tryC > 1) {
                throw new IOException(e);
            } else {
                tryC += 1;
                retryCounter.set(tryC);
            }
            return LoadResult();
        }
    }
}
