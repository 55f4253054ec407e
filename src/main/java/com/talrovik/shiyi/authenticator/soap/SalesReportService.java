/*
 * Pages through business report data through the DownBusinessData SOAP operation. It takes an
 * action type, a page index, a page size, a parameter JSON and user info. These are stored at
 * construction and sent as string properties on each LoadResult call. The response body is
 * returned as a SoapObject for the caller to read. An IOException during the HTTP exchange is
 * retried up to two more times on each thread.
 */
package com.talrovik.shiyi.authenticator.soap;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
	业务Apk查询
*/
public class SalesReportService implements ISoapService {
    private static final String MethodName = "DownBusinessData";
    /**
     * Combines the namespace, the IAndroidService contract name and the operation name into the
     * value that the transport sends as the SOAPAction header.
     */
    private static final String SOAP_ACTION = NameSpace + "IAndroidService/" + MethodName;

    private ThreadLocal<Integer> retryCounter = new ThreadLocal<>();
    private  String actionType;
    private String pageIndex;
    private String pageSize;
    private  String paramJson;
    private  String userInfo;

    public SalesReportService(String actionType,
                        String pageIndex,
                        String pageSize,
                        String paramJson,
                        String userInfo) {
                this.actionType = actionType;
                this.pageIndex = pageIndex;
                this.pageSize = pageSize;
                this.paramJson = paramJson;
                this.userInfo = userInfo;
	}

    @Override
    public SoapObject LoadResult()
            throws IOException, XmlPullParserException {
        SoapObject Request = new SoapObject(NameSpace, MethodName);
        Request.addProperty("actionType", actionType);
		Request.addProperty("pageIndex", pageIndex);
        Request.addProperty("pageSize", pageSize);
		Request.addProperty("paramJson", paramJson);
        Request.addProperty("userInfo", userInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = Request;
	    envelope.dotNet = true;

		envelope.setOutputSoapObject(Request);
		HttpTransportSE ht = new HttpTransportSE(URL);
		try {
			ht.debug = false;
			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			System.out.println("Call Successful!");
			return result;
        } catch (IOException e) {
            Integer tryC = retryCounter.get();
            if (tryC == null) {
                retryCounter.set(1);
            } else if (tryC > 1) {
                // The original exception becomes the cause of the one thrown, so callers see the
                // details of the last failure.
                throw new IOException(e);
            } else {
                tryC += 1;
                retryCounter.set(tryC);
            }
            return LoadResult();
        }
    }
}
