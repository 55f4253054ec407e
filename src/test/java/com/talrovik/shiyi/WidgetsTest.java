/*
 * Exercises widgets from the shared UI library and the app's AnimUtil, hosting each in a bare
 * Activity or in the logged-in main screen. The service is started for every test because
 * mainScreen logs in against it. Clicks, scrolls, broadcasts and animations advance only when the
 * test runs the main looper, so each step is followed by idle, idleFor or settle before anything
 * is asserted. Views are checked through their text, visibility, layout params or what they draw
 * on a canvas.
 */
package com.talrovik.shiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnoza.mobile.uicomponent.view.DateRangeTextView;
import com.talnoza.mobile.uicomponent.view.IndicatorLineTabs;
import com.talnoza.mobile.uicomponent.view.KeyBoard;
import com.talnoza.mobile.uicomponent.view.PageListFooterView;
import com.talnoza.mobile.util.Util;
import com.talrovik.service.ServiceReplacement;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The widgets, each inside a screen of the host. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private ServiceReplacement mService;

	@Before
	public void setUp() throws Exception {
		mService = TestSupport.startService();
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	private static Activity screen() {
		// setup creates, starts and resumes the activity, so views given to setContentView get
		// attached and laid out.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keyBoardGivesMoneyValuesAndTexts() {
		Activity activity = screen();
		final KeyBoard keyBoard = new KeyBoard(activity);
		activity.setContentView(keyBoard);
		final List<String> shown = new ArrayList<String>();
		// A one-element array, so the anonymous listener reads a flag the test can flip; when
		// preCheck returns false, the key is ignored and no callback is made.
		final boolean[] allowed = { true };
		KeyBoard.OnKeyListenerMoneyFormatImpl listener = new KeyBoard.OnKeyListenerMoneyFormatImpl(activity) {
			@Override
			protected boolean preCheck() {
				return allowed[0];
			}

			@Override
			protected void onMoneyFormat(double money, String formatMoney) {
				shown.add(money + " " + formatMoney);
			}
		};
		keyBoard.setOnKeyClickListener(listener);
		// leading dot, a third decimal, a second dot, delete
		click(keyBoard, R.id.tvDot, R.id.tvOne, R.id.tvTwo, R.id.tvFive, R.id.tvDot, R.id.btnDelete);
		// Traced: the dot gives 0.0, 1 gives 0.1, 2 gives 0.12, the third decimal 5 is refused but
		// still reported as 0.12, the second dot is ignored (0.12 again), and delete leaves 0.1.
		assertEquals("[0.0 0.00, 0.1 0.10, 0.12 0.12, 0.12 0.12, 0.12 0.12, 0.1 0.10]", shown.toString());

		allowed[0] = false;
		click(keyBoard, R.id.tvNine);
		// Still six entries: the refused key produced no callback.
		assertEquals(6, shown.size());
		allowed[0] = true;
		click(keyBoard, R.id.tvNine);
		// 9 is appended to the remaining 0.1, giving 0.19.
		assertEquals("0.19 0.19", shown.get(6));

		// After reset, the input starts empty again: 1234, a dot and 5 give 1234.5, the second dot
		// is ignored, and the formatted text has grouping and two decimals.
		listener.reset();
		click(keyBoard, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvDot, R.id.tvFive, R.id.tvDot);
		assertEquals("1234.5 1,234.50", shown.get(shown.size() - 1));
	}

	private static void click(View parent, int... ids) {
		for (int id : ids) {
			parent.findViewById(id).performClick();
		}
	}

	@Test
	public void dateRangeShowsLastSevenDaysOrOneDate() throws Exception {
		Activity activity = screen();
		DateRangeTextView range = new DateRangeTextView(activity);
		activity.setContentView(range);
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		String today = day.format(calendar.getTime());
		// The default text runs from six days before today through today, seven days inclusive, in
		// yyyy/MM/dd.
		calendar.add(Calendar.DATE, -6);
		assertEquals(day.format(calendar.getTime()) + "~" + today, range.getText().toString());

		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		final Date morning = time.parse("2024-03-02 08:00");
		final Date evening = time.parse("2024-03-02 20:00");
		// A range inside one day shows that single date; a start after the end is rejected with
		// IllegalArgumentException.
		range.setRange(morning, evening);
		assertEquals("2024/03/02", range.getText().toString());
		assertThrows(IllegalArgumentException.class, () -> range.setRange(evening, morning));
	}

	@Test
	public void pageListFooterShowsLoadingOrCount() {
		Activity activity = screen();
		ListView list = new ListView(activity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		PageListFooterView footer = new PageListFooterView(activity, adapter);
		list.addFooterView(footer);
		list.setAdapter(adapter);
		activity.setContentView(list);
		TextView count = (TextView) footer.findViewById(R.id.none_data_footer);
		View loading = footer.findViewById(R.id.loading_footer_rl);
		View divider = footer.findViewById(R.id.divider);

		// With an empty adapter the footer shows a count of 0, hides the loading row and keeps the
		// divider invisible.
		footer.showTheLastPageView();
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("共0条", count.getText().toString());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.INVISIBLE, divider.getVisibility());

		adapter.addAll("a", "b");
		// Adding items to the adapter hides the footer again until one of the show methods is
		// called.
		assertEquals(View.GONE, footer.getVisibility());
		footer.showLoadingView();
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, divider.getVisibility());
		footer.showTheLastPageView();
		assertEquals("共2条", count.getText().toString());

		// a background given in the layout's attributes
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#FF0000").build();
		// The third constructor takes a background from the attribute set.
		assertEquals(Color.RED, ((ColorDrawable) new PageListFooterView(activity, adapter, attrs).getBackground()).getColor());
	}

	private static MainActivity mainScreen() throws Exception {
		TestSupport.login();
		// Marks today's base-data update as done, so opening the main screen does not start a
		// download.
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", Util.getCurrentDate()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Lets the pager's smooth scroll run to its end, frame by frame as drawing would. */
	private static void settle(ViewPager pager) {
		// 50 steps of 20 ms make one second of looper time; computeScroll is called by hand
		// because nothing draws frames here.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
	}

	/** The left edge of the line the indicator draws. */
	private static float lineLeft(View line) {
		// The shadow canvas records the rectangles drawn on it, and the first one is the
		// indicator's line.
		Canvas canvas = new Canvas(Bitmap.createBitmap(line.getWidth(), 10, Bitmap.Config.ARGB_8888));
		line.draw(canvas);
		return shadowOf(canvas).getDrawnRect(0).left;
	}

	/** The tab titles, the selected one marked with "*". */
	private static String tabs(ViewGroup titles) {
		String text = "";
		for (int i = 0; i < titles.getChildCount(); i++) {
			TextView tab = (TextView) titles.getChildAt(i);
			// Builds text such as "tab1* tab2", with a star after the selected tab.
			text += " " + tab.getText() + (tab.isSelected() ? "*" : "");
		}
		return text.trim();
	}

	@Test
	public void indicatorTabsFollowThePager() throws Exception {
		MainActivity main = mainScreen();
		IndicatorLineTabs line = (IndicatorLineTabs) main.findViewById(R.id.line);
		ViewGroup titles = (ViewGroup) line.getChildAt(0);
		View indicator = line.getChildAt(1);
		ViewPager pager = main.getViewPager();
		assertEquals("试衣* 历史记录", tabs(titles));
		// On the first page the line starts at the left edge.
		assertEquals(0, lineLeft(indicator), 0);

		titles.getChildAt(1).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("试衣 历史记录*", tabs(titles));
		// With two tabs, the second tab's line starts at half the indicator's width, allowing 1 px
		// of rounding.
		assertEquals(indicator.getWidth() / 2f, lineLeft(indicator), 1);

		pager.setCurrentItem(0);
		settle(pager);
		assertEquals("试衣* 历史记录", tabs(titles));
		assertEquals(0, lineLeft(indicator), 0);
		// a quarter of a swipe moves the line by a quarter of its width
		pager.beginFakeDrag();
		// Dragging left by a quarter of the page moves the line a quarter of the way to the next
		// tab: width/2 times 1/4, which is width/8.
		pager.fakeDragBy(-pager.getWidth() / 4f);
		assertEquals(indicator.getWidth() / 8f, lineLeft(indicator), 2);
		pager.endFakeDrag();
	}

	private static void connectivity(Context context, NetworkInfo.State state) {
		// Sets the shadow's active network and then broadcasts the connectivity change, so the
		// app's receiver reacts once idle delivers it.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void networkStatusBarFollowsConnectivity() throws Exception {
		MainActivity main = mainScreen();
		View bar = main.findViewById(R.id.network_status_bar);
		// Hidden while the network is at its default, shown when disconnected, hidden again when
		// connected.
		assertEquals(View.GONE, bar.getVisibility());
		connectivity(main, NetworkInfo.State.DISCONNECTED);
		assertEquals(View.VISIBLE, bar.getVisibility());
		connectivity(main, NetworkInfo.State.CONNECTED);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void listItemAnimationsCallStartAndEnd() {
		Activity activity = screen();
		LinearLayout root = new LinearLayout(activity);
		final View item = new View(activity);
		// A fixed height of 60 px, which the listener reports back after each animation.
		root.addView(item, new LinearLayout.LayoutParams(100, 60));
		activity.setContentView(root);
		idle();
		final List<String> calls = new ArrayList<String>();
		AnimUtil.OnShowOrDismissListener listener = new AnimUtil.OnShowOrDismissListener() {
			@Override
			public void onStart(View v) {
				calls.add("start " + (v == item));
			}

			@Override
			public void onEnd(View v) {
				calls.add("end " + v.getLayoutParams().height);
			}
		};

		// Dismiss animates the height down to 0, which is what onEnd sees, and one second of
		// looper time lets it finish; afterwards the row has its 60 px back.
		AnimUtil.dismissListItem(item, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(60, item.getLayoutParams().height);
		AnimUtil.showListItem(item, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(60, item.getLayoutParams().height);
		// Each call reports start with the same view it was given; the second end sees the full 60
		// px height.
		assertEquals("[start true, end 0, start true, end 60]", calls.toString());

		// a wrap-content row gets wrap-content back, not the pixel height it had
		item.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
		idle();
		AnimUtil.dismissListItem(item, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After dismissing, the row's height goes back to WRAP_CONTENT, not to the measured pixel
		// value.
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, item.getLayoutParams().height);
	}
}
