package com.talrovik.shiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talrovik.cuxiao.db.bean.BusinessNotice;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreensTest {

	@Test
	public void storedNoticesAreListedNewestFirst() throws Exception {
		for (String[] n : new String[][] { { "旧通知", "2024-01-01 08:00:00" }, { "新通知", "2024-03-01 08:00:00" } }) {
			BusinessNotice notice = new BusinessNotice();
			notice.setTitle(n[0]);
			notice.setSendTime(n[1]);
			notice.setFcontent("内容" + n[0]);
			CuApp.me.getDatabaseHelper().getDao(BusinessNotice.class).create(notice);
		}
		SystemMsgActivity activity = Robolectric.setupActivity(SystemMsgActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("新通知", first.get("title"));
		assertEquals("2024-03-01 08:00:00\n内容新通知", first.get("text"));
	}

	@Test
	public void storedSuggestionsAreListedAndOpenInAddFeedBack() throws Exception {
		BusinessSuggestion suggestion = new BusinessSuggestion();
		suggestion.setTitle("货架坏了");
		suggestion.setFContent("三号货架松动");
		CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class).create(suggestion);

		FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("货架坏了", row.get("title"));
		assertTrue(String.valueOf(row.get("text")).endsWith("未上传"));

		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFeedBack.class.getName(), started.getComponent().getClassName());
		assertEquals("货架坏了", started.getStringExtra(AddFeedBack.TITLE));
		assertEquals("三号货架松动", started.getStringExtra(AddFeedBack.CONTENT));
		assertEquals(suggestion.getClientID(), started.getStringExtra(AddFeedBack.SUGGESTION_CLIENTID));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFeedBack.class.getName(), started.getComponent().getClassName());
		assertEquals(null, started.getExtras());
	}

	@Test
	public void viewerRemovesShownPhotoAndReturnsTheRest() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageViewActivity.class);
		intent.putStringArrayListExtra("path_list", new ArrayList<String>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")));
		intent.putExtra("index", 1);
		intent.putExtra("isAdd", true);
		ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(Arrays.asList("/a.jpg", "/c.jpg"), shadow.getResultIntent().getStringArrayListExtra("path_list"));
	}
}
