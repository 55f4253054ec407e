package com.talrovik.shiyi;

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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.AuthenticationService;
import com.talrovik.shiyi.authenticator.Authenticator;
import com.talrovik.shiyi.authenticator.AuthenticatorActivity;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.BusTryCloth;
import com.talrovik.shiyi.fragment.TryClothFragment;
import com.talrovik.shiyi.fragment.TryHistoryFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartFlowTest {

	private ServiceReplacement mService;

	@Before
	public void startService() throws Exception {
		mService = ServiceReplacement.start(18731);
	}

	@After
	public void stopService() {
		mService.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static <T extends Fragment> T page(MainActivity main, Class<T> clazz) {
		List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (clazz.isInstance(f)) {
					return clazz.cast(f);
				}
			}
		}
		return null;
	}

	private static void storeAccount() throws Exception {
		AccountUtils.setLoginedAccountData(new Account("1001", AccountUtils.ACCOUNT_TYPE), "001",
				"[{\"USERID\":\"5\",\"FUSERNAME\":\"张三\",\"COMPANYID\":\"1\",\"COMPANYNAME\":\"总店\","
						+ "\"CONTACTWAY\":\"\",\"STOREID\":\"11\",\"STORENO\":\"S11\",\"STORENAME\":\"一店\"}]");
	}

	@Test
	public void noAccountShowsLoginFirstThenPagesAfterLogin() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AuthenticatorActivity.class.getName(), login.intent.getComponent().getClassName());
		assertNull(page(main, TryClothFragment.class));
		assertNull(page(main, TryHistoryFragment.class));

		// the login screen against the service replacement
		final AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class,
				login.intent).setup().get();
		((EditText) auth.findViewById(R.id.company_edit)).setText("001");
		((EditText) auth.findViewById(R.id.username_edit)).setText("1001");
		((EditText) auth.findViewById(R.id.password_edit)).setText("123456");
		auth.handleLogin(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return auth.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertNotNull(AccountUtils.getLastLoginedAccount());

		shadowOf(main).receiveResult(login.intent, shadowOf(auth).getResultCode(),
				shadowOf(auth).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(main, TryClothFragment.class) != null
						&& page(main, TryHistoryFragment.class) != null;
			}
		});
		assertNotNull(page(main, TryClothFragment.class).getView());
		assertNotNull(page(main, TryHistoryFragment.class).getView());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void loggedInShowsBothPages() throws Exception {
		storeAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(page(main, TryClothFragment.class).getView());
		assertNotNull(page(main, TryHistoryFragment.class).getView());
		assertEquals(2, main.getViewPager().getAdapter().getCount());
	}

	@Test
	public void scannedBarcodeReachesTryClothPage() throws Exception {
		storeAccount();
		BaseGoods goods = new BaseGoods();
		goods.setGoodsID(77);
		goods.setGoodsNo("G77");
		goods.setGoodsName("衬衫");
		goods.setGoodsBarcode("6901234567890");
		CuApp.me.getDatabaseHelper().getDao(BaseGoods.class).create(goods);

		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Scanner");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		CuApp.me.registerScannerCallback(new CuApp.ScannerCallback() {
			public void onBarcode(String barcode) {
				heard.add("barcode " + barcode);
			}

			public void onDeviceName(String deviceName) {
				heard.add("name " + deviceName);
			}

			public void onDisconnect() {
				heard.add("disconnect");
			}

			public void onConnected() {
				heard.add("connected");
			}

			public void onConnecting() {
				heard.add("connecting");
			}
		});

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		main.scanDevice();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((ShadowAlertDialog) shadowOf(dialog)).clickOnItem(0);

		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).getInputStreamFeeder().write("6901234567890\r\n".getBytes("UTF-8"));
		shadowOf(socket).getInputStreamFeeder().flush();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.contains("barcode 6901234567890");
			}
		});
		List<BusTryCloth> rows = CuApp.me.getDatabaseHelper().getDao(BusTryCloth.class).queryForAll();
		assertEquals(1, rows.size());
		assertEquals("G77", rows.get(0).getGoodsNo());
		assertEquals(1, rows.get(0).getTryNum());
		assertEquals(11, rows.get(0).getOrgID());

		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.contains("disconnect");
			}
		});
		assertEquals("[connecting, connected, name Scanner, barcode 6901234567890, disconnect]",
				heard.toString());
		controller.pause().stop().destroy();
	}

	@Test
	public void authenticatorSendsRequestsToLoginScreen() throws Exception {
		assertNotNull(Robolectric.setupService(AuthenticationService.class).onBind(
				new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		Authenticator authenticator = new Authenticator(CuApp.me);
		Account account = new Account("1001", AccountUtils.ACCOUNT_TYPE);
		Bundle options = new Bundle();
		options.putString("company", "001");

		Intent intent = authenticator.getAuthToken(null, account, AccountUtils.AUTH_TOKEN_TYPE, options)
				.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
		assertEquals("1001", intent.getStringExtra(AuthenticatorActivity.PARAM_USERNAME));
		assertEquals("001", intent.getStringExtra(AuthenticatorActivity.PARAM_COMPANY));
		assertEquals(AccountUtils.AUTH_TOKEN_TYPE, intent.getStringExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE));
		assertFalse(intent.getBooleanExtra(AuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, false));

		intent = authenticator.confirmCredentials(null, account, options).getParcelable(AccountManager.KEY_INTENT);
		assertEquals("1001", intent.getStringExtra(AuthenticatorActivity.PARAM_USERNAME));
		assertTrue(intent.getBooleanExtra(AuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, false));

		intent = authenticator.addAccount(null, AccountUtils.ACCOUNT_TYPE, AccountUtils.AUTH_TOKEN_TYPE, null, null)
				.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getStringExtra(AuthenticatorActivity.PARAM_USERNAME));
	}
}
