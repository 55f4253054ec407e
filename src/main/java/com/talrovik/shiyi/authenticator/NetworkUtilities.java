/*
 * Wraps the app's server calls. Most methods build a SOAP service object, call LoadResult and
 * return the reply's first property as a string. They return null when there is no reply or that
 * property is not a primitive. Upload methods first turn beans (via getJSONObject) and the
 * identity JSON from getUserInfo into JSON strings passed as bill parameters. toUploadFile instead
 * compresses an image, packs it with JSON metadata and posts it over HTTP. getVersionName supplies
 * the app version sent with most requests.
 */
package com.talrovik.shiyi.authenticator;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talnoza.mobile.util.ResUtil;
import com.talrovik.cuxiao.db.bean.BaiduinSendInfo;
import com.talrovik.cuxiao.db.bean.BusinessSalesReport;
import com.talrovik.cuxiao.db.bean.BusinessSalesReportDetail;
import com.talrovik.cuxiao.db.bean.CompGoodsPhoto;
import com.talrovik.cuxiao.db.bean.UpCompGoods;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.R;
import com.talrovik.shiyi.authenticator.soap.ChangePasswordService;
import com.talrovik.shiyi.authenticator.soap.GoodsService;
import com.talrovik.shiyi.authenticator.soap.InsertBillService;
import com.talrovik.shiyi.authenticator.soap.LoginService;
import com.talrovik.shiyi.authenticator.soap.SalesReportService;
import com.talrovik.shiyi.authenticator.soap.UpBaiduUserService;
import com.talrovik.shiyi.authenticator.soap.UpdateVersionService;
import com.talrovik.shiyi.db.bean.BusTryCloth;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;
import com.talrovik.shiyi.db.bean.BusinessSuggestionPhoto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides utility methods for communicating with the server.
 */
final public class NetworkUtilities {
	private final static String TAG = NetworkUtilities.class.getSimpleName();

	//上传图片的url
	private static final String URL_FILE_UPLOAD = ResUtil.getString(R.string.upfile_url)+"/UpFile";

	/**
	 * Builds the identity JSON the services expect from the account returned by
	 * AccountUtils.getLastLoginedAccountInfo, plus FverNo from getVersionName. JSONObject.put with
	 * a null value removes the key, so FverNo is absent when the version cannot be read.
	 */
	public static String getUserInfo(final AccountUtils.AccountInfo account)
			throws JSONException {
		JSONObject json = new JSONObject();
		AccountUtils.AccountInfo lastAccount = AccountUtils.getLastLoginedAccountInfo();
		json.put("FCompanyID", lastAccount.getCompanyId());
		json.put("FCompanyNo", lastAccount.getCompanyNo());
		json.put("FUserID", lastAccount.getUserId());
		json.put("FUserNo", lastAccount.getUserNo());
		json.put("FUserName", lastAccount.getUserName());
		json.put("FverNo", getVersionName());
		
		return json.toString();
	}

	/**
	 * Sends a sales report as one bill: the header object as the main JSON, the details as a JSON
	 * array, the user JSON, and no photo argument. An empty detail list sends "[]".
	 */
	public static String uploadReport(final AccountUtils.AccountInfo account,
			BusinessSalesReport salesReport,
			List<BusinessSalesReportDetail> salesReportDetail)
			throws IOException, XmlPullParserException, JSONException, IllegalArgumentException, IllegalAccessException, SQLException {

		String callbackStr = null;
		String json = getUserInfo(account);
		JSONArray detail = new JSONArray();

		for (BusinessSalesReportDetail bObj : salesReportDetail) {
			detail.put(bObj.getJSONObject());
		}

		InsertBillService request = new InsertBillService(InsertBillService.BILLTYPE_UPSALESREPORT,
				salesReport.getJSONObject().toString(), detail.toString(),
				json,null);
		SoapObject result = request.LoadResult();
		if (result != null) {
			// Only a primitive first property counts as the answer; a complex first property
			// leaves callbackStr null.
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * Same shape as uploadReport, using BILLTYPE_UPSUGGESTION and sending the photo beans' JSON as
	 * the detail array.
	 */
	public static String upLoadSuggestion(final AccountUtils.AccountInfo account,
			BusinessSuggestion billGoods,
			List<BusinessSuggestionPhoto> photos)
					throws IllegalArgumentException, 
					IOException, 
					XmlPullParserException, 
					JSONException, 
					IllegalAccessException, 
					SQLException {

		String callbackStr = null;
		String json = getUserInfo(account);
		JSONArray detail = new JSONArray();

		for (BusinessSuggestionPhoto bObj : photos) {
			detail.put(bObj.getJSONObject());
		}

		InsertBillService request = new InsertBillService(InsertBillService.BILLTYPE_UPSUGGESTION,
				billGoods.getJSONObject().toString(), detail.toString(),
				json,null);
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * Unlike the other bills, the main parameter is empty, the goods object goes in a one-element
	 * array as the detail, and the photo array goes in the last argument.
	 */
	public static String upCompGoodsInfo(final AccountUtils.AccountInfo account,
			UpCompGoods upCompGoods) throws SQLException, JSONException, IllegalAccessException, IllegalArgumentException, IOException, XmlPullParserException {
		String callbackStr = null;
		String json = getUserInfo(account);
		JSONArray photoJarray = new JSONArray();
		
		List<CompGoodsPhoto> compGoodsPhotos = upCompGoods.getPhotoList();
		for (CompGoodsPhoto photo : compGoodsPhotos) {
			photoJarray.put(photo.getJSONObject());
		}
		
		JSONArray goodJarray = new JSONArray();
		goodJarray.put(upCompGoods.getJSONObject());
		InsertBillService request = new InsertBillService(InsertBillService.BILLTYPE_UPCOMPGOODS,
				 "", goodJarray.toString(),
				json,photoJarray.toString());
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * The caller's text is sent unchanged as the main parameter, with an empty detail.
	 */
	public static String upLoadAppSuggestion(final AccountUtils.AccountInfo account,
			String BusinessAppSuggestions)
			throws IllegalArgumentException, IOException, 
			XmlPullParserException, JSONException, IllegalAccessException, SQLException {
		String callbackStr = null;
		String json = getUserInfo(account);

		InsertBillService request = new InsertBillService(InsertBillService.BILLTYPE_UPAPPSUGGESTION,
				BusinessAppSuggestions, "",
				json,null);
		SoapObject result = request.LoadResult();
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * All try-cloth records go as one JSON array in the detail parameter, with an empty main
	 * parameter.
	 */
	public static String uploadTryCloth(final AccountUtils.AccountInfo account,
			List<BusTryCloth> trycloth) throws IllegalArgumentException, IOException, 
			XmlPullParserException, JSONException, IllegalAccessException, SQLException{
		
		String callbackStr = null;
		String json = getUserInfo(account);
		JSONArray jarray = new JSONArray();
		for (BusTryCloth bObj : trycloth) {
			jarray.put(bObj.getJSONObject());
		}

		InsertBillService request = new InsertBillService(InsertBillService.BILLTYPE_TRYCLOTH,
				"", jarray.toString(),
				json,null);
		SoapObject result = request.LoadResult();
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * Reads this app's versionName through the application object CuApp.me. Returns null if the
	 * package lookup throws NameNotFoundException.
	 */
	private static String getVersionName(){
		PackageManager pm = CuApp.me.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pinfo = pm.getPackageInfo(CuApp.me.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionName;
	}

	/**
	 * Login does not call getUserInfo; the company number, user info and password arrive as
	 * arguments, and only the app version is added.
	 */
	public static String authenticate(final String companyNo,
			final String userInfo, final String password) throws IOException,
			XmlPullParserException {

		String callbackStr = null;
		String fverNo = getVersionName();
		LoginService request = new LoginService(companyNo, userInfo, password,fverNo);
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue(); 
			}
		}
		return callbackStr;
	}
	
	/**
	 * paramJson is passed through unchanged, together with the app version.
	 */
	public static String changePassword(String paramJson) throws IOException,
	XmlPullParserException {

		String callbackStr = null;
		String fverNo = getVersionName();
		ChangePasswordService request = new ChangePasswordService(paramJson,fverNo);
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue(); 
			}
		}
		return callbackStr;
	}

	/**
	 * Paging arguments travel as strings, and the caller supplies the user JSON; no user info is
	 * built here.
	 */
	public static String baseDataServer(final String actionType,final String pageIndex,
			final String pageSize,final String optDate,final String userJson)
			throws IOException, XmlPullParserException {

		String callbackStr = null;
		
		GoodsService request = new GoodsService(actionType,pageIndex,pageSize,optDate,userJson);
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue(); 
			}
		}
		return callbackStr;
	}
	
	/**
	 * DownBizDataUtils calls this for every page. The reply may be a JSON page, a numeric error
	 * code string or null.
	 */
	public static String salesReportServer(final String actionType,final String pageIndex,
			final String pageSize,final String optDate,final String userJson)
			throws IOException, XmlPullParserException {

		String callbackStr = null;
				
		SalesReportService request = new SalesReportService(actionType,pageIndex,pageSize,optDate,userJson);
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue(); 
			}
		}
		return callbackStr;
	}
	
	/**
	 * The version check sends the given company number, version and extra string as they are,
	 * without the user JSON.
	 */
	public static String updateVersion(final String companyNo, final String fverNo, String other)
			throws IOException, XmlPullParserException {

		String callbackStr = null;
		UpdateVersionService request = new UpdateVersionService(companyNo, fverNo, other);
		SoapObject result = request.LoadResult();
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue(); 
			}
		}
		return callbackStr;
	}
	
	/**
	 * Uploads one image. It builds metadata JSON, compresses the file with PictureUtil.zipNewImage
	 * and reads the compressed copy fully into memory. It then packs metadata and bytes with
	 * GpsImagePackage.getPacket and posts the result to URL_FILE_UPLOAD. Any status other than 200
	 * throws IOException carrying the code.
	 */
	public static void toUploadFile(File file, AccountUtils.AccountInfo account) throws ClientProtocolException, IOException, JSONException{
		String result = null;

		UpDataInfo info = new UpDataInfo();
		info.setFCompanyID(account.getCompanyId());
		info.setFCompanyNo(account.getCompanyNo());
		
		//上传文件名称
		String fileName = file.getName();
		// fileName is the name of the file passed in, not of the compressed copy that is actually
		// read.
		info.setFileName(fileName);
		
		info.setFUserID(account.getUserId());
		info.setFverNo(getVersionName());
		
		// actionType keeps its default BILLTYPE_UPSUGGESTION because setActionType is not called
		// before serialising.
		String paramJSONStr = info.getJSONString();

		HttpParams httpParameters = new BasicHttpParams();
		// Connect and socket read timeouts are both 30 seconds, and TCP_NODELAY sends small writes
		// without waiting to batch them.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		
		String path = PictureUtil.zipNewImage(file);
		
		InputStream is = null;
        File myfile = new File(path);
        byte[] bytes;
        try {
            is = new FileInputStream(path);
            // The buffer size is the compressed file's length at the moment of this call.
            bytes = new byte[(int) myfile.length()];

            int len = 0;
            int curLen = 0;
            // read may return fewer bytes than asked, so the loop keeps filling from curLen until
            // the buffer is full or the stream ends. For example, a 10000-byte file read in chunks
            // of 4096, 4096 and 1808 ends with curLen 10000.
            while (curLen < bytes.length && (len = is.read(bytes, curLen, bytes.length - curLen)) != -1) {
                curLen += len;
            }
            Log.d(TAG, "toUpload file total size : " + curLen);
            is.close();

        } finally {
            // Closes the stream when reading throws before the close inside the try; any exception
            // from close is ignored.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
		
		byte[] updata = GpsImagePackage.getPacket(paramJSONStr, bytes);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		URI nUrl = URI.create(URL_FILE_UPLOAD);
		HttpPost httpPost = new HttpPost(nUrl);

		InputStream input = new ByteArrayInputStream(updata);
		// Length -1 marks the size as unknown, and the entity is sent chunked.
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
		reqEntity.setContentType("binary/octet-stream");
		reqEntity.setChunked(true);
		httpPost.setEntity(reqEntity);

		HttpResponse response = httpClient.execute(httpPost);
		
		int res = response.getStatusLine().getStatusCode();
		if (res != 200) {
			Log.e(TAG, "request error");
			throw new IOException("上传失败：code=" + res);
		}
		Log.d(TAG, "request success");
		Log.d(TAG, "result : " + result);	

	}
	
	/**
	 * Sends the BaiduinSendInfo bean's JSON with the user JSON and the app version, and returns
	 * the primitive reply or null as the other SOAP calls do.
	 */
	public static String upBaiduUser(AccountUtils.AccountInfo account, BaiduinSendInfo baiduInfo) throws JSONException, IllegalArgumentException, IllegalAccessException, SQLException, IOException, XmlPullParserException {
		String callbackStr  = null;
		String json = getUserInfo(account);

		UpBaiduUserService request = new UpBaiduUserService(baiduInfo.getJSONObject().toString(),json,getVersionName());
		SoapObject result = request.LoadResult();
		
		if (result != null) {
			if (SoapPrimitive.class.isInstance(result.getProperty(0))) {
				SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
				callbackStr = (String) primitive.getValue();
			}
		}
		return callbackStr;
	}
	
	/**
	 * Metadata placed ahead of the image bytes. getJSONString writes all six fields under these
	 * exact key names, so the keys must stay in step with the server.
	 */
	private static class UpDataInfo{
		 public long FCompanyID;
		 public String FCompanyNo;
		 public long FUserID;
		 public String FverNo;
		 public String actionType = InsertBillService.BILLTYPE_UPSUGGESTION;
		 public String fileName;
		 
		 public void setFCompanyNo(String FCompanyNo){
			 this.FCompanyNo = FCompanyNo;
		 }
		 
		 public void setFCompanyID(long FCompanyID){
			 this.FCompanyID = FCompanyID;
		 }
		 
		 public void setFUserID(long FUserID){
			 this.FUserID = FUserID;
		 }
		 
		 public void setFverNo(String FverNo){
			 this.FverNo = FverNo;
		 }
		 
		 public void setActionType(String actType){
			 actionType = actType;
		 }
		 
		 public void setFileName(String fileName){
			 this.fileName = fileName;
		 }
		 
		 public String getJSONString() throws JSONException{
			 
			 JSONObject json = new JSONObject();
			 json.put("FCompanyNo", FCompanyNo);
			 json.put("FCompanyID", FCompanyID);
			 json.put("FUserID", FUserID);
			 json.put("FverNo", FverNo);
			 json.put("actionType", actionType);
			 json.put("fileName", fileName);
			 return json.toString();
		 }
	 }
}
