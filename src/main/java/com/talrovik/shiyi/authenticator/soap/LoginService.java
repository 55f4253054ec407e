/*
 * Fetches login information for a company, user number and password through the GetLoginInfo SOAP
 * operation. The constructor stores the four strings. LoadResult puts them, plus the version
 * number sent under both verNo and other, into a SOAP 1.1 request and returns the response body as
 * a SoapObject. Transport failures are retried recursively, bounded by a counter held for each
 * thread.
 */
package com.talrovik.shiyi.authenticator.soap;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
    获取基本的用户，公司，仓库信息。
*/
public class LoginService implements ISoapService {
    private static final String MethodName = "GetLoginInfo";
    private static final String SOAP_ACTION = NameSpace + "IAndroidService/" + MethodName;

    /**
     * Never reset here. After a call that fails once and then succeeds, the count stays at 1, so
     * the next call on that thread allows only one more retry.
     */
    private ThreadLocal<Integer> retryCounter = new ThreadLocal<>();

    private String pws;
    private String userNo;
    private String companyNo;
    private String verNo;

    public LoginService(String companyNo,
                        String userNo,
                        String pws,
                        String verNo) {
        this.companyNo = companyNo;
        this.userNo = userNo;
        this.pws = pws;
        this.verNo = verNo;
    }

    @Override
    public SoapObject LoadResult()
            throws IOException, XmlPullParserException {
        SoapObject Request = new SoapObject(NameSpace, MethodName);
        Request.addProperty("userNo", userNo);
        Request.addProperty("pws", pws);
        Request.addProperty("companyNo", companyNo);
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
            Integer tryC = retryCounter.get();
            if (tryC == null) {
                retryCounter.set(1);
            } else if (tryC > 1) {
                throw new IOException(e);
            } else {
                tryC += 1;
                retryCounter.set(tryC);
            }
            // Retries by recursion with the same stored arguments, and the request and transport
            // are rebuilt on each pass.
            return LoadResult();
        }
    }
}
