/*
 * Asks the UpgradeInfo SOAP operation about updates for a company and its current version, and
 * passes an extra value as well. The stored arguments go into a SOAP 1.1 request that is built on
 * each LoadResult call, and the response body comes back as a SoapObject. On an IOException the
 * method calls itself again, and it gives up with a wrapped exception once the per-thread count
 * has reached 2.
 */
package com.talrovik.shiyi.authenticator.soap;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
更新版本。
*/
public class UpdateVersionService implements ISoapService {
    //更新版本。companyNo:公司编码  verNo:当前版本
    private static final String MethodName = "UpgradeInfo";
    private static final String SOAP_ACTION = NameSpace + "IAndroidService/" + MethodName;


    private ThreadLocal<Integer> retryCounter = new ThreadLocal<>();
    private String companyNo;
    private String verNo;
    private String other;

    public UpdateVersionService(String companyNo, String verNo, String other) {
        this.companyNo = companyNo;
        this.verNo = verNo;
        this.other = other;
    }

    @Override
    public SoapObject LoadResult()
            throws IOException, XmlPullParserException {
        SoapObject Request = new SoapObject(NameSpace, MethodName);
        Request.addProperty("companyNo", companyNo);
        Request.addProperty("verNo", verNo);
        Request.addProperty("other", other);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = Request;
        envelope.dotNet = true;


        envelope.setOutputSoapObject(Request);
        HttpTransportSE ht = null;
        try {
            ht = new HttpTransportSE(URL);
            ht.debug = false;
            ht.call(SOAP_ACTION, envelope);
            // Prints the string form of the response body to standard output before the cast,
            // whatever its type.
            System.out.println("Call Successful!" + envelope.bodyIn);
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
            // Each recursion adds a stack frame, and with the limit at 2 the depth stays at three
            // calls.
            return LoadResult();
        }
    }
}
