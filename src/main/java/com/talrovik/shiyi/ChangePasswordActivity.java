/*
 * Screen for changing the password of the most recently logged-in account. changePassword
 * validates the three fields in order and compares the old password with the one stored by
 * AccountManager. It then builds a SysUser JSON carrying the new password, company number and old
 * password, and sends it on an AsyncTask while a progress dialog shows. The server's status string
 * decides the alert shown, and only the success status writes the new password back to
 * AccountManager.
 */
package com.talrovik.shiyi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.j256.ormlite.dao.Dao;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.NetworkUtilities;
import com.talrovik.shiyi.db.bean.SysUser;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 *         修改密码界面
 */
public class ChangePasswordActivity extends UMengActionBarActivity {

	EditText etOldPassword, etNewPassword, etRepeatNew;
	TextView tvTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.change_password_activity);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etRepeatNew = (EditText) findViewById(R.id.et_repeat_new_password);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		// The action bar Up button behaves like Back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leaves the screen whenever no account is logged in, checked on each return to the
		// foreground.
		Account account = AccountUtils.getLastLoginedAccount();
		if (account == null) {
			finish();
		}
	}

	/**
	 * Each failed check writes a red message to tvTip and stops; the request is sent only when all
	 * fields are filled, both new entries match and the old one is accepted.
	 */
	public void changePassword(View v) {

		if (TextUtils.isEmpty(etOldPassword.getText())) {
			tvTip.setText(Html.fromHtml("<font color='red'>请输入老密码</font>"));
		} else if (TextUtils.isEmpty(etNewPassword.getText())) {
			tvTip.setText(Html.fromHtml("<font color='red'>请输入新密码</font>"));
		} else if (TextUtils.isEmpty(etRepeatNew.getText())) {
			tvTip.setText(Html.fromHtml("<font color='red'>请重复新密码</font>"));
		} else {
			final String newPass, repeatNew, oldPass;
			newPass = etNewPassword.getText().toString();
			repeatNew = etRepeatNew.getText().toString();
			oldPass = etOldPassword.getText().toString();
			if (!newPass.equals(repeatNew)) {
				tvTip.setText(Html.fromHtml("<font color='red'>两次密码输入不一致</font>"));
			} else {
				Account account = AccountUtils.getLastLoginedAccount();
				if (account != null) {
					AccountManager am = AccountManager.get(CuApp.me);
					String pass = am.getPassword(account);
					// An empty stored password skips the local comparison, leaving the
					// old-password check to the server, which also receives OLDPWD.
					if (TextUtils.isEmpty(pass) || oldPass.equals(pass)) {

						// 1. JSONObject 主表数据 , 2. 修改密码
						final AccountUtils.AccountInfo accountInfo = AccountUtils
								.getLastLoginedAccountInfo();

						final SysUser sysUser = new SysUser();
						String userNo = account.name;
						sysUser.setUserNo(userNo);
						long companyID = accountInfo.getCompanyId();
						sysUser.setCompanyID(companyID);
						sysUser.setPwd(newPass);

						Dao<SysUser, Long> dao = CuApp.me.getDatabaseHelper().getDao(SysUser.class);
						sysUser.setDao(dao);

						String companNo = accountInfo.getCompanyNo();
						try {
							// Any exception while building the JSON or starting the task lands in
							// the outer catch and is shown as a system-error toast.
							final JSONObject userJson = sysUser.getJSONObject();
							userJson.put("FCompanyNo", companNo);
							userJson.put("OLDPWD", oldPass);
							final ProgressDialog dialog = AlertUtil
									.showProgressDialog(this, "正在提交...");
							new AsyncTask<Void, Void, Object>() {
								@Override
								protected void onPreExecute() {
								}

								@Override
								protected Object doInBackground(Void... params) {
									Object result = null;
									try {
										String response = NetworkUtilities
												.changePassword(userJson
														.toString());

										// A null response is turned into an IOException so it is
										// reported like a connection failure.
										if (null == response) {
											throw new IOException("联网超时");
										}
										result = response;
									} catch (Exception e) {
										e.printStackTrace();
										// The task returns either the response string or the
										// caught exception, and onPostExecute tells them apart by
										// type.
										result = e;
									}
									return result;
								}

								@Override
								protected void onPostExecute(Object result) {
									dialog.dismiss();
									// Only IOException and XmlPullParserException get their own
									// toast; any other exception reaches the status branch and its
									// toString() is shown as an unknown return value.
									if (result instanceof IOException) {
										AlertUtil.showToast("无法连接服务器");
									} else if (result instanceof XmlPullParserException) {
										AlertUtil.showToast("服务器遇到错误");
									} else {
										String status = result.toString();

										String resultTip = "未知返回值 " + status;
										// Status "1" means wrong old password, "2" success, "3"
										// failure; a reply of "2" also stores newPass so the local
										// check in changePassword matches next time.
										if ("1".equals(status)) {
											resultTip = "原始密码不正确";
										} else if ("3".equals(status)) {
											resultTip = "修改密码失败了";
										} else if ("2".equals(status)) {
											resultTip = "修改密码成功";
											am.setPassword(account, newPass);
										}
										AlertUtil.showAlert(
												ChangePasswordActivity.this,
												"返回值", resultTip);
									}
								}
							}.execute();
						} catch (Exception e) {
							e.printStackTrace();
							AlertUtil.showToast("系统出错：\n" + e.getMessage());
						}

					} else {
						tvTip.setText(Html.fromHtml("<font color='red'>老密码错误</font>"));
					}
				} else {
					AlertUtil.showToast("当前非登录状态，不能修改密码");
				}
			}
		}
	}

}
