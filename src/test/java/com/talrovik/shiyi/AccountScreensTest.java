/*
 * Drives the user info, password change and log-off screens under Robolectric against a
 * replacement service started for each test, after logging in as the staff member the assertions
 * name. Screen handlers are called directly with null views, and replies are awaited by watching
 * dialogs. Outcomes are checked on the screens, on the account manager, and by authenticating
 * against the service. setUp stores today's date as the base data update date.
 */
package com.talrovik.shiyi;

import static com.talrovik.shiyi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.talnoza.mobile.util.Util;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.AuthenticatorActivity;
import com.talrovik.shiyi.authenticator.NetworkUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** User info, changing the password and logging off, as staff 1001 of company 001. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test talks to a fresh service.
	 */
	private ServiceReplacement mService;
	private AccountManager mAccounts;
	private Account mAccount;

	@Before
	public void setUp() throws Exception {
		mService = TestSupport.startService();
		mAccounts = AccountManager.get(CuApp.me);
		mAccount = TestSupport.login();
		// the daily update of the try-on page is not under test here
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", Util.getCurrentDate()).commit();
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the three passwords and presses the button. */
	private static void fill(ChangePasswordActivity screen, String old, String typed, String repeat) {
		((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.et_new_password)).setText(typed);
		((EditText) screen.findViewById(R.id.et_repeat_new_password)).setText(repeat);
		// The handler is called directly with a null view instead of a click.
		screen.changePassword(null);
	}

	/** Changes the password and returns the alert shown once the reply came. */
	private static String change(ChangePasswordActivity screen, String old, String typed, String repeat)
			throws Exception {
		fill(screen, old, typed, repeat);
		// The latest dialog right after fill is the request's progress dialog; waiting for it to
		// close waits for the reply.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> progress != null && !progress.isShowing());
		// Once the progress dialog is gone, the latest alert carries the reply message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void userInfoFromMenuShowsAccountAndOpensChangePassword() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_userinfo));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
		assertEquals("张丽", text(info, R.id.tv_user_name));
		assertEquals("1001", text(info, R.id.tv_user_no));
		assertEquals("拓诺服饰有限公司", text(info, R.id.tv_company_name));
		assertEquals("13800000001", text(info, R.id.tv_user_phone));
		info.changePassword(null);
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsTheOneTheServiceAccepts() throws Exception {
		// Stored so the screen's own check of the old password passes before it asks the service.
		mAccounts.setPassword(mAccount, "123456"); // as the login screen stores it
		ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
		assertEquals("修改密码成功", change(screen, "123456", "654321", "654321"));
		// The old password no longer logs in (the reply is this bare code, not a user array) and
		// the new one does, so the service really holds the change.
		assertEquals("5", NetworkUtilities.authenticate("001", "1001", "123456"));
		assertTrue(NetworkUtilities.authenticate("001", "1001", "654321").startsWith("[{"));
		// Changing again from 654321 passes the local check only if the screen stored the new
		// password in the account.
		assertEquals("修改密码成功", change(screen, "654321", "abcdef", "abcdef"));
	}

	@Test
	public void passwordChecksShowTheFirstFailureInRed() {
		ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
		TextView tip = (TextView) screen.findViewById(R.id.tv_tip);
		// Each row is the old, new and repeated password plus the expected tip. Rows that break
		// several rules check which failure wins: for example, an empty old password with a
		// matching new pair still shows the old-password tip.
		String[][] cases = { { "", "", "", "请输入老密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "654321", "", "请重复新密码" }, { "", "654321", "654321", "请输入老密码" },
				{ "123456", "654321", "65432", "两次密码输入不一致" }, { "abc", "654321", "654321", "老密码错误" } };
		// the stored password, when there is one, is checked before the service is asked
		mAccounts.setPassword(mAccount, "123456");
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2]);
			assertEquals(c[3], tip.getText().toString());
			Spanned shown = (Spanned) tip.getText();
			ForegroundColorSpan[] colors = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
			// Every tip is coloured by a red span; only the first span is checked.
			assertEquals(Color.RED, colors[0].getForegroundColor());
		}
		// No case reached the service, so no progress dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serviceRefusalsAreShown() throws Exception {
		ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
		// No password is stored in the account in this test, so the wrong old password is not
		// caught locally and the refusal text comes from the service.
		assertEquals("原始密码不正确", change(screen, "abc", "654321", "654321"));
		// an account the service does not know (staff no. 1009)
		AccountUtils.setLoginedAccountData(new Account("1009", AccountUtils.ACCOUNT_TYPE), "001",
				NetworkUtilities.authenticate("001", "1001", "123456"));
		// The login data names staff 1009 but carries a token from authenticating 1001; the
		// service's failure reply shows as the generic message.
		assertEquals("修改密码失败了", change(screen, "123456", "654321", "654321"));
	}

	@Test
	public void logOffAsksFirstThenClearsTheLogin() {
		mAccounts.setPassword(mAccount, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logoff));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注销", shadowOf(confirm).getTitle().toString());
		// Cancelling must leave the stored password and the cached token as they were.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(confirm.isShowing());
		assertEquals("123456", mAccounts.getPassword(mAccount));
		assertNotNull(mAccounts.peekAuthToken(mAccount, AccountUtils.AUTH_TOKEN_TYPE));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logoff));
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming clears both the password and the cached auth token.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(mAccounts.getPassword(mAccount));
		assertNull(mAccounts.peekAuthToken(mAccount, AccountUtils.AUTH_TOKEN_TYPE));

		// A fresh main screen finds no login and starts the login screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AuthenticatorActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
