/*
 * Covers starting the app and logging in. MainActivity sends a user with no account to
 * AuthenticatorActivity, and shows both pages once an account exists. Logging in through the
 * screen stores the account, downloads base data and returns the account as the result, and the
 * same screen answers an AccountManager request that came through AuthenticationService. The tests
 * also check the messages for empty fields and for server errors, and that a second login of the
 * same user downloads nothing. The fill and login helpers drive the screen and wait for the
 * progress dialog to close.
 */
package com.talrovik.shiyi;

import static com.talrovik.shiyi.TestSupport.page;
import static com.talrovik.shiyi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.util.Util;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.AuthenticationService;
import com.talrovik.shiyi.authenticator.AuthenticatorActivity;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.SysAssist;
import com.talrovik.shiyi.fragment.TryClothFragment;
import com.talrovik.shiyi.fragment.TryHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	private ServiceReplacement mService;
	private AccountManager mAccounts;

	@Before
	public void setUp() throws Exception {
		mService = TestSupport.startService();
		mAccounts = AccountManager.get(CuApp.me);
		// the daily update of the try-on page is not under test here
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", Util.getCurrentDate()).commit();
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	/** Fills the login screen and presses login. */
	private static void fill(AuthenticatorActivity auth, String company, String user, String password) {
		((EditText) auth.findViewById(R.id.company_edit)).setText(company);
		((EditText) auth.findViewById(R.id.username_edit)).setText(user);
		((EditText) auth.findViewById(R.id.password_edit)).setText(password);
		// Called directly with a null view, in place of a press on the login button.
		auth.handleLogin(null);
	}

	/** Logs in on the screen and waits for the login request to end. */
	private static void login(AuthenticatorActivity auth, String company, String user, String password)
			throws Exception {
		fill(auth, company, user, password);
		// After fill, the newest dialog is the login progress dialog; it closes when the request
		// ends in success or in an error alert.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	private static String alertMessage() {
		// The newest alert holds the server's error text.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static AuthenticatorActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
	}

	private static String startedFirst(Activity main) {
		// Fails with a NullPointerException if the activity started nothing.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsLoginFirstWithoutAccountAndBothPagesWithOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no account, MainActivity starts the login screen and adds neither page.
		assertEquals(AuthenticatorActivity.class.getName(), startedFirst(main));
		assertNull(page(main, TryClothFragment.class));
		assertNull(page(main, TryHistoryFragment.class));

		TestSupport.login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With an account, nothing else is started and the two tabs follow in order.
		assertNull(shadowOf(main).getNextStartedActivity());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.line)).getChildAt(0);
		assertEquals("试衣", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("历史记录", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertNotNull(page(main, TryClothFragment.class).getView());
		assertNotNull(page(main, TryHistoryFragment.class).getView());
	}

	@Test
	public void loginStoresAccountDownloadsBaseDataAndReturnsResult() throws Exception {
		final AuthenticatorActivity auth = loginScreen(null);
		login(auth, "001", "1001", "123456");
		// The screen finishes only after the base data download, so the counts below see every
		// downloaded row.
		waitFor(auth::isFinishing);

		AccountUtils.AccountInfo info = AccountUtils.getLastLoginedAccountInfo();
		assertEquals("张丽", info.getUserName());
		assertEquals(11, info.getStoreId());
		Dao<BaseGoods, Long> goods = CuApp.me.getDatabaseHelper().getDao(BaseGoods.class);
		// These counts are the rows the service sends for this user: 4 goods, 4 categories and 2
		// assist rows.
		assertEquals(4, goods.countOf());
		assertEquals("6901234500042", goods.queryForId(4L).getGoodsBarcode());
		assertEquals(4, CuApp.me.getDatabaseHelper().getDao(BaseCategory.class).countOf());
		assertEquals(2, CuApp.me.getDatabaseHelper().getDao(SysAssist.class).countOf());

		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		Intent result = shadowOf(auth).getResultIntent();
		assertEquals("1001", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("001", result.getStringExtra(AuthenticatorActivity.PARAM_COMPANY));
		// The token handed back is the one now stored for the account.
		assertEquals(mAccounts.peekAuthToken(AccountUtils.getLastLoginedAccount(), AccountUtils.AUTH_TOKEN_TYPE),
				result.getStringExtra(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void accountManagerRequestLogsInAndAnswersTheResponse() throws Exception {
		final Bundle[] answers = new Bundle[2];
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle result) {
				// The first answer carries the intent for the login screen, and the second carries
				// the login result.
				answers[answers[0] == null ? 0 : 1] = result;
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				fail(message);
			}
		};
		shadowOf(CuApp.me).grantPermissions("android.permission.ACCOUNT_MANAGER");
		Bundle options = new Bundle();
		options.putString(AuthenticatorActivity.PARAM_COMPANY, "001");
		// Binds AuthenticationService with the authenticator action and wraps the returned binder
		// as the authenticator interface.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
				.setupService(AuthenticationService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		// The account has no stored token yet, so the authenticator answers with a login-screen
		// intent for user "1001".
		authenticator.getAuthToken(response, new Account("1001", AccountUtils.ACCOUNT_TYPE),
				AccountUtils.AUTH_TOKEN_TYPE, options);

		final AuthenticatorActivity auth = loginScreen(
				(Intent) answers[0].getParcelable(AccountManager.KEY_INTENT));
		assertEquals("1001", ((EditText) auth.findViewById(R.id.username_edit)).getText().toString());
		login(auth, "001", "1001", "123456");
		waitFor(auth::isFinishing);
		assertEquals("1001", answers[1].getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("001", answers[1].getString(AuthenticatorActivity.PARAM_COMPANY));
		// The token text is a JSON array of objects.
		assertTrue(answers[1].getString(AccountManager.KEY_AUTHTOKEN).startsWith("[{"));
	}

	@Test
	public void loginRulesEmptyFieldsServerCodesAndNoStore() throws Exception {
		AuthenticatorActivity auth = loginScreen(null);
		TextView message = (TextView) auth.findViewById(R.id.message);
		// An empty company or an empty user gives the same prompt, and an empty password gives its
		// own message.
		fill(auth, "", "1001", "123456");
		assertEquals(auth.getText(R.string.login_activity_newaccount_text), message.getText());
		fill(auth, "001", "", "123456");
		assertEquals(auth.getText(R.string.login_activity_newaccount_text), message.getText());
		fill(auth, "001", "1001", "");
		assertEquals(auth.getText(R.string.login_activity_loginfail_text_pwmissing), message.getText());
		// No dialog appeared, so none of the empty-field cases sent a request.
		assertNull(ShadowDialog.getLatestDialog());

		login(auth, "001", "1001", "wrong");
		assertEquals("密码错误", alertMessage());
		login(auth, "999", "1001", "123456");
		assertEquals("公司错误", alertMessage());
		// Failed logins add no account.
		assertEquals(0, mAccounts.getAccountsByType(AccountUtils.ACCOUNT_TYPE).length);

		// A user without a store is refused after the server answers: the screen stays open, no
		// token is kept, and MainActivity still starts the login screen.
		login(auth, "001", "1003", "nostore");
		assertEquals("当前登录的用户没有分配商超，不允许登录", alertMessage());
		assertFalse(auth.isFinishing());
		assertNull(mAccounts.peekAuthToken(AccountUtils.getAccount("1003"), AccountUtils.AUTH_TOKEN_TYPE));
		assertEquals(AuthenticatorActivity.class.getName(),
				startedFirst(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void secondLoginOfSameUserDoesNotDownloadAgain() throws Exception {
		// Each row holds user, password and the expected goods count: the first login of 1001 gets
		// 4, its repeat gets 0, and another user, 1002, gets 4 again.
		for (String[] user : new String[][] { { "1001", "123456", "4" }, { "1001", "123456", "0" },
				{ "1002", "abcdef", "4" } }) {
			// The goods table is emptied before each login, so the count shows only what that
			// login downloaded.
			CuApp.me.getDatabaseHelper().getDao(BaseGoods.class).deleteBuilder().delete();
			final AuthenticatorActivity auth = loginScreen(null);
			login(auth, "001", user[0], user[1]);
			waitFor(auth::isFinishing);
			// The user id is the assertion message, so a failure names the row.
			assertEquals(user[0], Long.parseLong(user[2]),
					CuApp.me.getDatabaseHelper().getDao(BaseGoods.class).countOf());
		}
	}
}
