package com.talnoza.mobile.base;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.talnoza.mobile.UMengActionBarActivity;

/**
 * AccountAuthenticatorActivity on the support action bar. The AccountAuthenticatorResponse comes
 * from the intent extra KEY_ACCOUNT_AUTHENTICATOR_RESPONSE. finish() answers it with the bundle
 * given to setAccountAuthenticatorResult, or as canceled when none was given.
 */
public class SupportAccountAuthenticatorActivity extends UMengActionBarActivity {
	private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
	private Bundle mResultBundle = null;

	/**
	 * Sets the result that finish() sends to the AccountAuthenticatorResponse.
	 */
	public final void setAccountAuthenticatorResult(Bundle result) {
		mResultBundle = result;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mAccountAuthenticatorResponse = getIntent().getParcelableExtra(
				AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

		if (mAccountAuthenticatorResponse != null) {
			mAccountAuthenticatorResponse.onRequestContinued();
		}
	}

	/**
	 * Answers the AccountAuthenticatorResponse, once, before finishing.
	 */
	@Override
	public void finish() {
		if (mAccountAuthenticatorResponse != null) {
			if (mResultBundle != null) {
				mAccountAuthenticatorResponse.onResult(mResultBundle);
			} else {
				mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
						"canceled");
			}
			mAccountAuthenticatorResponse = null;
		}
		super.finish();
	}
}
