/*
 * One test logs in as store 11 and stores try-on rows for stores 11 and 12, some uploaded and some
 * not. It then reads the main screen's history page and the detail screen it opens for one date.
 * The expected lists show that history offers only dates that have store-11 rows, and that the
 * detail screen shows only that store's uploaded rows for the chosen date. The detail screen
 * closes itself when it gets no date or when the account is gone.
 */
package com.talrovik.shiyi;

import static com.talrovik.shiyi.TestSupport.login;
import static com.talrovik.shiyi.TestSupport.page;
import static com.talrovik.shiyi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.talnoza.mobile.util.Util;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.db.bean.BusTryCloth;
import com.talrovik.shiyi.fragment.TryHistoryFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The try-on history of the logged-in store and the rows of one date.
 */
@RunWith(RobolectricTestRunner.class)
public class TryHistoryTest {

	private ServiceReplacement mService;

	@Before
	public void setUp() throws Exception {
		// Must run before login() in the test, since login authenticates against this service.
		mService = TestSupport.startService();
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	/**
	 * Writes a row straight to the database; uploaded sets an upload time, otherwise it stays
	 * null.
	 */
	private static void tryOn(String date, long store, String goodsNo, boolean uploaded) throws Exception {
		BusTryCloth row = new BusTryCloth();
		row.setOrgID(store);
		row.setCompanyID(1);
		row.setGoodsNo(goodsNo);
		row.setTryClothDate(date);
		row.setTryNum(1);
		row.setUploadtime(uploaded ? new Date() : null);
		CuApp.me.getDatabaseHelper().getDao(BusTryCloth.class).create(row);
	}

	/** The list's items but its footer, a try-on row by its goods number. */
	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		// Skips the footer, which is the last item; items are date strings in the history list and
		// BusTryCloth rows in the detail list.
		for (int i = 0; i < list.getCount() - 1; i++) {
			Object item = list.getItemAtPosition(i);
			items.add(item instanceof BusTryCloth ? ((BusTryCloth) item).getGoodsNo() : (String) item);
		}
		return items;
	}

	@Test
	public void historyListsStoreDatesAndOpensUploadedRowsOfOne() throws Exception {
		Account account = login(); // store 11
		// Marks today's update as done, so opening MainActivity does not download base data.
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", Util.getCurrentDate()).commit();
		tryOn("2024-03-01", 11, "G1001", true);
		tryOn("2024-03-01", 11, "G1002", false);
		tryOn("2024-03-01", 12, "G1003", true);
		// Only store 12 has rows on this date, so it must not be listed for store 11.
		tryOn("2024-03-02", 12, "G1004", true);
		tryOn("2024-03-05", 11, "G1003", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView dates = page(main, TryHistoryFragment.class).getView().findViewById(R.id.lv_list);
		waitFor(() -> !items(dates).isEmpty());
		List<String> shown = items(dates);
		Collections.sort(shown); // listed in database order
		assertEquals("[2024-03-01, 2024-03-05]", shown.toString());

		// The position is read again from the unsorted list, since the click has to hit the date
		// where the adapter actually put it.
		int position = items(dates).indexOf("2024-03-01");
		dates.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TryHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2024-03-01", intent.getStringExtra(TryHistoryDetailActivity.KEY_TRY_CLOTH_DATE));

		TryHistoryDetailActivity detail = Robolectric.buildActivity(TryHistoryDetailActivity.class, intent)
				.setup().get();
		final ListView rows = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> !items(rows).isEmpty());
		// G1002 has no upload time and G1003 is store 12's, so only G1001 remains.
		assertEquals("[G1001]", items(rows).toString());

		// no date given, or no account: the detail screen closes
		assertTrue(Robolectric.buildActivity(TryHistoryDetailActivity.class).setup().get().isFinishing());
		AccountManager.get(CuApp.me).removeAccountExplicitly(account);
		// Same intent as before, but with the account removed the screen also finishes.
		assertTrue(Robolectric.buildActivity(TryHistoryDetailActivity.class, intent).setup().get().isFinishing());
	}
}
