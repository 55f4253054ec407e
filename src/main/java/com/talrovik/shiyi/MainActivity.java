/*
 * Main screen that hosts a view pager of two pages and keeps them hidden until someone is logged
 * in. onCreate detaches the adapter and opens the login screen when there is no saved account or
 * cached token, and onActivityResult attaches the lazily built adapter on success or closes the
 * activity otherwise. The options menu opens user info, system messages, feedback, logoff or a
 * Bluetooth scan. Logoff clears the stored password, hands over to a relogin flow whose callback
 * sends a reset command to the pager adapter, and stops push work.
 */
package com.talrovik.shiyi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.android.pushservice.PushManager;
import com.talnoza.mobile.base.ITaskRouter;
import com.talnoza.mobile.base.IViewPagerProvider;
import com.talrovik.bt.BTScannerActivity;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.AuthenticatorActivity;

public class MainActivity extends BTScannerActivity implements IViewPagerProvider {
	private static final int REQUEST_LOGIN = 1;
	private PagerAdapter mAdapter;
	/**
	 * Runs after the user logs in again following a logoff. It casts the adapter to ITaskRouter,
	 * so getAdapter has to return an adapter that implements it or this throws ClassCastException.
	 */
	private AccountUtils.AccountCallback mReLoginCallback = new AccountUtils.AccountCallback() {

		@Override
		public void callback(Account account, String authtoken) {
			PagerAdapter pageAdapter = getAdapter();
			((ITaskRouter) pageAdapter).routeTask(
					Constants.PAGE_CMD_RESET, null, null);
		}
	};
	private AccountManager mAccountManager;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mAccountManager = AccountManager.get(this);

		// Stores the launching intent through the same path a later intent would take.
		onNewIntent(getIntent());
		// With no logged-in account (or one whose token was cleared) the login screen comes first,
		// and the pages wait for it.
		Account account = AccountUtils.getLastLoginedAccount();
		if (account == null || mAccountManager.peekAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE) == null) {
			getViewPager().setAdapter(null);
			startActivityForResult(new Intent(this, AuthenticatorActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request is handled here. Any result other than RESULT_OK, such as backing
		// out of login, finishes the activity so the pages are not shown without a login.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				getViewPager().setAdapter(getAdapter());
			} else {
				finish();
			}
		}
	}

	@Override
	protected boolean enableNetworkStatusBar() {
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The superclass result is kept and this menu is inflated after it, so these items are
		// added alongside whatever the superclass put in.
		boolean created = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return created;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true for the ids handled here, and only unknown ids fall through to the
		// superclass.
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_userinfo:
			intent = new Intent(this, UserInfoActivity.class);
			// Clears the user info screen out of the task when the task is reset.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
			break;
		case R.id.action_system_msg:
			intent = new Intent(this, SystemMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.action_feedback_msg:
			Intent intentfeedback = new Intent(this, FeedBackActivity.class);
			startActivity(intentfeedback);
			break;
		case R.id.action_logoff:
			isLogOff();
			break;
		case R.id.action_find_scanner:
			scanDevice();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Asks for confirmation before logging off. Choosing 'no' only dismisses the dialog.
	 */
	private void isLogOff() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("注销")
				.setMessage("是否注销登录?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Account account = AccountUtils
								.getLastLoginedAccount();
						// With no saved account there is nothing to log out, so the activity
						// simply closes.
						if (account != null) {
							mAccountManager.clearPassword(account);
							AccountUtils.logoutAndJump2LoginUI(
									MainActivity.this, mReLoginCallback);
							// Push work stops only after logout has been handed off, so the device
							// stops getting push messages for the old login.
							PushManager.stopWork(MainActivity.this);
						} else {
							finish();
						}
					}
				}).create().show();

	}

	/**
	 * The page titles that IViewPagerProvider asks for.
	 */
	@Override
	public String[] getTitles() {
		return new String[] { "试衣", "历史记录" };
	}

	@Override
	public PagerAdapter getAdapter() {
		// Built once and reused, so the login result and the relogin callback both act on the same
		// adapter instance.
		if (mAdapter == null) {
			mAdapter = new MainPagerAdapter(this);
		}
		return mAdapter;
	}
}
