/*
 * Feedback screen that sends the text typed into mEditContent to the server when the upload action
 * in the menu is chosen. doUpload puts the current time and the logged-in account's store, user
 * and company fields into a JSON object. An AsyncTask then posts that object while a progress
 * dialog shows. The reply is read as an integer code: positive means success, and anything else
 * shows a generic alert and logs a detailed reason.
 */
package com.talrovik.shiyi;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.NetworkUtilities;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 投诉建议
 * 
 */
public class ComplainActivity extends UMengActionBarActivity {

	protected static final String TAG = AddFeedBack.class.getSimpleName();
	private EditText mEditContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_complain);

		mEditContent = (EditText) findViewById(R.id.edit_content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the action_upload item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_upload, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_upload:
			doUpload();

			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	private void doUpload() {

		final String content = mEditContent.getText().toString();
		// Empty text stops here with a toast and no request.
		if (TextUtils.isEmpty(content)) {
			AlertUtil.showToast("请输入反馈意见");
		} else {
			final Dialog dialog = AlertUtil.showProgressDialog(ComplainActivity.this,
					"正在提交信息");
			final AccountUtils.AccountInfo accountInfo = AccountUtils
					.getLastLoginedAccountInfo();
			// 1. JSONObject 主表数据
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// The pattern yields a 19-character local timestamp on a 24-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);

			final JSONObject masterJson = new JSONObject();
			try {
				masterJson.put("REPORTDATE", sdf.format(cal.getTime()));
				masterJson.put("CREATEUSERID", accountInfo.getStoreId());// 店铺编号
				masterJson.put("CREATEUSERNO", accountInfo.getUserNo());// 用户编号
				masterJson.put("CREATEUSERNAME", accountInfo.getUserName());// 用户名称
				masterJson.put("FCONTENT", content);// 反馈信息
				masterJson.put("COMPANYID", accountInfo.getCompanyId());// 公司编号

			} catch (JSONException e1) {
				// A JSON failure is only logged, so the request still goes out with whatever keys
				// were added before it.
				e1.printStackTrace();
			}

			// 3. 提交服务器
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					Object result = null;
					try {
						String response = NetworkUtilities.upLoadAppSuggestion(
								accountInfo, masterJson.toString());
						// A null reply becomes an IOException, so it gets the same network-failed
						// alert as a real connection error.
						if (null == response) {
							throw new IOException("联网超时");
						}
						result = response;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						result = e;
					} catch (IOException e) {
						e.printStackTrace();
						result = e;
					} catch (JSONException e) {
						e.printStackTrace();
						result = e;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						result = e;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						result = e;
					} catch (SQLException e) {
						e.printStackTrace();
						result = e;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Object result) {
					dialog.dismiss();
					// Caught exceptions come back as the result rather than being thrown, which is
					// why the Exception check comes first.
					if (result instanceof Exception) {
						AlertUtil.showAlert(ComplainActivity.this,
								"抱歉", "联网失败。");
						Log.e(TAG, ((Exception) result).getMessage());

					} else {
						try {
							String errorMsg;
							String response = String.valueOf(result);
							// "error" is compared after trimming, but parseInt below gets the
							// untrimmed string, so a numeric reply with surrounding whitespace
							// ends in the parse-error alert.
							if ("error".equals(response.trim())) {
								errorMsg = "服务器错误";
								AlertUtil.showAlert(ComplainActivity.this,
										"抱歉", errorMsg);
							} else {
								int errorCode = Integer.parseInt(response);
								// A reply of "5" shows the success toast. A reply of "-4" logs the
								// missing company number while the user sees only the generic
								// server-error alert. Codes below -6 keep the unknown-error-code
								// text.
								if (errorCode > 0) {
									AlertUtil.showToast("操作成功");
								} else {
									errorMsg = "未知错误码" + errorCode;
									switch (errorCode) {
									case 0:
										errorMsg = "操作失败";
										break;
									case -1:
										errorMsg = "单据类型为空";
										break;
									case -2:
										errorMsg = "主表Json为空";
										break;
									case -3:
										errorMsg = "用户信息(userInfo)为空";
										break;
									case -4:
										errorMsg = "公司编号为空";
										break;
									case -5:
										errorMsg = "用户编号为空";
										break;
									case -6:
										errorMsg = "用户名为空";
										break;
									}
									AlertUtil.showAlert(ComplainActivity.this,
											"抱歉", "服务端执行出错");
									Log.e(TAG, errorMsg);
								}
							}
						} catch (NumberFormatException nf) {
							nf.printStackTrace();
							AlertUtil.showAlert(ComplainActivity.this,
									"抱歉", "解析服务端应答消息出错");
						}
					}
				}

			}.execute();
		}
	}
}
