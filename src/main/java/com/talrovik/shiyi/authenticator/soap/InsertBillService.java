/*
 * Posts a business document to the InsertBill SOAP operation and interprets the server's numeric
 * reply. Callers pick a bill type from the BILLTYPE constants and supply master and detail JSON,
 * user info and an extra value. They then call LoadResult, which returns the raw response
 * SoapObject. The nested ResultParser turns a reply string into a success flag and a message. A
 * successful call clears the retry counter, so each new call on the same thread gets the full
 * retry allowance.
 */
package com.talrovik.shiyi.authenticator.soap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
	推送用户反馈意见     upappsuggestion

	推送带测扫码数据     upcompgoods

	推送平板使用总数     upsalesreport

	推送百度定位数据     upbaiduuser

	请求试穿服装     tryCloth

	供应链提交优化意见     upsuggestion

*/
public class InsertBillService implements ISoapService {
    /**
     * Values for billType. They are sent verbatim, so their spelling and case (as in tryCloth)
     * must stay as they are.
     */
    public static final String BILLTYPE_UPAPPSUGGESTION = "upappsuggestion";
    public static final String BILLTYPE_UPCOMPGOODS = "upcompgoods";
    public static final String BILLTYPE_UPSALESREPORT = "upsalesreport";
    public static final String BILLTYPE_UPBAIDUUSER = "upbaiduuser";
    public static final String BILLTYPE_TRYCLOTH = "tryCloth";
    public static final String BILLTYPE_UPSUGGESTION = "upsuggestion";
    private static final String MethodName = "InsertBill";
	private static final String SOAP_ACTION = NameSpace + "IAndroidService/" + MethodName;

    private ThreadLocal<Integer> retryCounter = new ThreadLocal<>();
    private String billType;
    private String masterJson;
    private String detailJsons;
    private String userInfo;
    private String other;

    public InsertBillService(String billType,
            String masterJson,
            String detailJsons,
            String userInfo,
            String other) {
        this.billType = billType;
        this.masterJson = masterJson;
        this.detailJsons = detailJsons;
        this.userInfo = userInfo;
        this.other = other;
	}

    @Override
    public SoapObject LoadResult()
            throws IOException, XmlPullParserException {
		SoapObject Request = new SoapObject(NameSpace, MethodName);
        Request.addProperty("billType", billType);
        Request.addProperty("masterJson", masterJson);
        Request.addProperty("detailJsons", detailJsons);
        Request.addProperty("userInfo", userInfo);
        Request.addProperty("other", other);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = Request;
		envelope.dotNet = true;

		envelope.setOutputSoapObject(Request);
        HttpTransportSE ht = new HttpTransportSE(URL);
		try {
            ht.debug = false;
            List<HeaderProperty> headers = new ArrayList<>();
            headers.add(new HeaderProperty("Keep-Alive", "false"));
            ht.call(SOAP_ACTION, envelope);
			System.out.println("Call Successful!");
			SoapObject result = (SoapObject) envelope.bodyIn;
            // The count is reset only on success. A call that ends by throwing leaves the count at
            // 2, so the next call on that thread throws after its first failure.
            retryCounter.remove();
			return result;
        } catch (IOException e) {
            // The first failure stores 1, the second raises it to 2, and the third throws, so one
            // call makes at most three HTTP attempts.
            Integer tryC =  retryCounter.get();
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
    /**
     * Interprets the reply text. A positive integer means success. Zero or a listed negative code
     * maps to a specific message, and any other negative value gets a generic message with the
     * code appended.
     */
    public static class ResultParser {
        private boolean mOk;
        private String mErr;
        private int errorCode = 0;
        private ResultParser(String result) {
            // A null reply leaves mOk at its default of false and reports that the server gave no
            // answer.
            if (result == null) {
                mErr = "服务端无应答";
                return;
            }
            try {
                if ("error".equals(result.trim())) {
                    mErr = "服务器错误";
                    return;
                }
                // Parses the untrimmed text, so a reply like " 5" goes to the
                // NumberFormatException branch even though the error check above trims.
                errorCode = Integer.parseInt(result);
                if (errorCode > 0) {
                    mErr = "操作成功";
                    mOk = true;
                } else {
                    mOk = false;
                    // Set before the switch, so a code outside -6..0, for example -9, keeps the
                    // unknown-code message with -9 appended.
                    mErr = "未知错误码" + errorCode;
                    switch (errorCode) {
                        case -6:
                            mErr = "用户名为空";
                            break;
                        case -5:
                            mErr = "用户编号为空";
                            break;
                        case -4:
                            mErr = "公司编号为空";
                            break;
                        case -3:
                            mErr = "用户信息(userInfo)为空";
                            break;
                        case -2:
                            mErr = "主表Json为空";
                            break;
                        case -1:
                            mErr = "单据类型为空";
                            break;
                        case 0:
                            mErr = "操作失败";
                            break;
                        default:
                            break;
                    }
                }

            } catch (NumberFormatException e) {
                mOk = false;
                mErr = "无法解析返回值" + result;
            }
        }
        public static ResultParser parse(String result) {
            return new ResultParser(result);
        }
        public boolean isOk() {
            return mOk;
        }
        public String getError() {
            return mErr;
        }
    }
}
