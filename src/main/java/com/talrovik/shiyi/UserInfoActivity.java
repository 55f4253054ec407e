/*
 * Shows the logged-in account's name, staff number, company and contact, reading them again on
 * each new intent, and opens the password change screen.
 */
package com.talrovik.shiyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoza.mobile.UMengActionBarActivity;
import com.talrovik.shiyi.authenticator.AccountUtils;

public class UserInfoActivity extends UMengActionBarActivity {
	ImageView photo;
	TextView tvUserName;//用户姓名
	TextView tvUserNo;//用户工号
	TextView tvCompanyName;//公司名称
	TextView tvUserPhone;//联系方式

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.user_info_activity);
		photo = (ImageView) findViewById(R.id.iv_user_photo);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserNo = (TextView) findViewById(R.id.tv_user_no);
		tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
		tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);


		final AccountUtils.AccountInfo accountInfo = AccountUtils.getLastLoginedAccountInfo();
		// With no saved account the fields keep their layout text.
		if (accountInfo != null) {
			String name = accountInfo.getUserName();
			tvUserName.setText(name);
			// Turned into a String first, because setText with an int would be taken as a resource
			// id.
			String no = String.valueOf(accountInfo.getUserNo());
			tvUserNo.setText(no);
			String company = accountInfo.getCompanyName();
			tvCompanyName.setText(company);
			String phone = accountInfo.getContactWay();
			tvUserPhone.setText(phone);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	/**
	 * Public and takes a View, which matches the signature that a layout android:onClick attribute
	 * needs.
	 */
	public void changePassword(View v){
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		this.startActivity(intent);
	}


}
