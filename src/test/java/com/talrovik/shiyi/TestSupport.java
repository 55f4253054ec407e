package com.talrovik.shiyi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.NetworkUtilities;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * What the tests share: the service replacement on the port wcf_url names, the app's own login,
 * and waiting for the work that background threads post back to the main looper.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the service replacement where the app's wcf_url points. */
	public static ServiceReplacement startService() throws Exception {
		return ServiceReplacement.start(new URL(CuApp.me.getString(R.string.wcf_url)).getPort());
	}

	/** Logs in against the service and stores the account as the login screen does. */
	public static Account login(String company, String user, String password) throws Exception {
		Account account = new Account(user, AccountUtils.ACCOUNT_TYPE);
		AccountUtils.setLoginedAccountData(account, company,
				NetworkUtilities.authenticate(company, user, password));
		return account;
	}

	/** Staff 1001 of company 001, store 11. */
	public static Account login() throws Exception {
		return login("001", "1001", "123456");
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The page of the given class among the activity's fragments, or null. */
	public static <T extends Fragment> T page(FragmentActivity activity, Class<T> clazz) {
		if (activity.getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (clazz.isInstance(f)) {
					return clazz.cast(f);
				}
			}
		}
		return null;
	}
}
