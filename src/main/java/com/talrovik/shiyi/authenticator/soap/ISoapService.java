/*
 * Defines the contract for every SOAP call class here: a shared namespace and endpoint, plus one
 * LoadResult method that performs the call.
 */
package com.talrovik.shiyi.authenticator.soap;

import com.talnoza.mobile.util.ResUtil;
import com.talrovik.shiyi.R;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 类：SoapService Soap服务接口。
 */
public interface ISoapService {
    String NameSpace = "http://tempuri.org/";

    String URL = ResUtil.getString(R.string.wcf_url);

    SoapObject LoadResult() throws 	IOException, XmlPullParserException;
}
