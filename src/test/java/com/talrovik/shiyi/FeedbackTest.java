/*
 * Tests the notice list, the feedback list and form, and the complaint screen under Robolectric.
 * Each test runs against a replacement service with a logged-in account and today's date stored as
 * the base data update date. Rows are seeded through the DAOs, screens are opened through menu
 * items and built from the intents they start, and the camera and media provider are faked. Checks
 * cover what each screen shows, what is stored locally, and which bills and files reach the
 * service. Helpers read the photo row, parcel intents and write blank JPEGs of a chosen size.
 */
package com.talrovik.shiyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.util.ImageRender;
import com.talnoza.mobile.util.Util;
import com.talrovik.cuxiao.db.bean.BusinessNotice;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.PictureUtil;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;
import com.talrovik.shiyi.db.bean.BusinessSuggestionPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Started in setUp; a test that stops it early sets it to null, which tearDown checks before
	 * stopping.
	 */
	private ServiceReplacement mService;

	/** The media provider, which turns the camera's file:// output into a content URI (API < 30). */
	public static class MediaProvider extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/file/" + Uri.encode(arg)));
			return out;
		}

		/**
		 * The other provider methods are stubs returning true, null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		mService = TestSupport.startService();
		TestSupport.login();
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", Util.getCurrentDate()).commit();
		// writeJpeg and the form write into this folder, and FileOutputStream fails when it is
		// missing.
		new File(ImageRender.IMAGE_STOREAGE_PATH).mkdirs();
	}

	@After
	public void tearDown() {
		if (mService != null) {
			mService.stop();
		}
	}

	private static <T extends Activity> T fromMainMenu(int itemId, Class<T> clazz) {
		return fromMenu(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId, clazz);
	}

	/**
	 * Selects the item, asserts that the started intent targets clazz and builds that activity
	 * from it through setup, so a wrong target fails the assertion rather than a cast.
	 */
	private static <T extends Activity> T fromMenu(Activity from, int itemId, Class<T> clazz) {
		from.onOptionsItemSelected(new RoboMenuItem(itemId));
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(clazz.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, started).setup().get();
	}

	/**
	 * Writes a blank w x h ARGB bitmap as a JPEG at quality 90 and returns the path unchanged.
	 */
	private static String writeJpeg(String path, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	private static List<String> shownPhotos(Activity a) {
		ViewGroup row = (ViewGroup) a.findViewById(R.id.image_container);
		// The last child of the row is not a photo, so getChildCount() - 1 children are read; each
		// photo's path is the tag of its image view.
		String[] paths = new String[row.getChildCount() - 1];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = (String) row.getChildAt(i).findViewById(R.id.imageView_feedback_upload).getTag();
		}
		return Arrays.asList(paths);
	}

	private static View photo(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.image_container)).getChildAt(i).findViewById(R.id.imageView_feedback_upload);
	}

	/** The intent as the started activity gets it: a parceled copy, not the sender's lists. */
	private static Intent parceled(Intent intent) {
		// Writing and then rewinding with setDataPosition(0) lets CREATOR read back an intent
		// whose extras are new objects.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void systemMessagesMenuListsStoredNoticesNewestFirst() throws Exception {
		// Inserted oldest first, so the list must reverse insertion order to put the newer notice
		// on top.
		for (String[] n : new String[][] { { "旧通知", "2024-01-01 08:00:00" }, { "新通知", "2024-03-01 08:00:00" } }) {
			BusinessNotice notice = new BusinessNotice();
			notice.setTitle(n[0]);
			notice.setSendTime(n[1]);
			notice.setFcontent("内容" + n[0]);
			CuApp.me.getDatabaseHelper().getDao(BusinessNotice.class).create(notice);
		}
		ListView list = (ListView) fromMainMenu(R.id.action_system_msg, SystemMsgActivity.class).findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Adapter items are maps: title holds the notice title, and text holds the send time, a
		// newline and the content.
		assertEquals("新通知", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		assertEquals("2024-01-01 08:00:00\n内容旧通知", ((Map<?, ?>) list.getAdapter().getItem(1)).get("text"));
	}

	@Test
	public void feedbackMenuListsStoredFeedbackThatOpensReadOnlyOnceUploaded() throws Exception {
		String shown = writeJpeg(ImageRender.IMAGE_STOREAGE_PATH + "f1.jpg", 200, 100);
		BusinessSuggestion stored = new BusinessSuggestion();
		stored.setTitle("货架坏了");
		stored.setFContent("三号货架松动");
		// Marked uploaded, which the form is expected to open read-only.
		stored.setUploaded(true);
		stored.setSuggestionNo("FK1");
		Dao<BusinessSuggestion, String> suggestions = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class);
		suggestions.create(stored);
		// The clientID is set by the time create returns; the photo rows below refer to it.
		assertEquals("FK1", suggestions.queryForId(stored.getClientID()).getSuggestionNo());
		// f1.jpg exists on disk and gone.jpg does not; photo rows hold bare file names, while the
		// form shows full paths in the image folder.
		for (String name : new String[] { "f1.jpg", "gone.jpg" }) {
			BusinessSuggestionPhoto p = new BusinessSuggestionPhoto();
			p.setSuggestionClientID(stored.getClientID());
			p.setPhotoPath(name);
			CuApp.me.getDatabaseHelper().getDao(BusinessSuggestionPhoto.class).create(p);
		}

		FeedBackActivity feedback = fromMainMenu(R.id.action_feedback_msg, FeedBackActivity.class);
		ListView list = (ListView) feedback.findViewById(R.id.list);
		// One list item per suggestion; its photo rows add none.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("货架坏了", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(feedback).getNextStartedActivity();
		assertEquals(stored.getClientID(), started.getStringExtra(AddFeedBack.SUGGESTION_CLIENTID));
		// The controller is kept so newIntent can later be delivered to this same screen.
		ActivityController<AddFeedBack> opened = Robolectric.buildActivity(AddFeedBack.class, started).setup();
		AddFeedBack add = opened.get();
		assertEquals("货架坏了", text(add, R.id.et_title));
		assertEquals("三号货架松动", text(add, R.id.et_content));
		// a photo row whose file is gone is not shown
		assertEquals(Arrays.asList(shown), shownPhotos(add));
		// uploaded: no saving, no new photos, the viewer may not remove any
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_save).getVisibility());
		// The add-photo view may be invisible or gone; only visible fails.
		assertNotEquals(View.VISIBLE, add.findViewById(R.id.imageView1).getVisibility());
		photo(add, 0).performClick();
		// The default of true makes a missing isAdd extra fail too.
		assertFalse(shadowOf(add).getNextStartedActivityForResult().intent.getBooleanExtra("isAdd", true));
		// the same screen given a new entry keeps nothing of the stored one
		opened.newIntent(new Intent(CuApp.me, AddFeedBack.class));
		assertEquals("", text(add, R.id.et_title));
		assertEquals(0, shownPhotos(add).size());
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_save).getVisibility());

		// The list's add item starts an empty form as well.
		feedback.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		add = Robolectric.buildActivity(AddFeedBack.class, shadowOf(feedback).getNextStartedActivity()).setup().get();
		assertEquals("", text(add, R.id.et_title));
		assertEquals(0, shownPhotos(add).size());
	}

	@Test
	public void feedbackWithPhotosIsStoredUploadedAndCleared() throws Exception {
		// External storage reads as mounted and MediaProvider answers the media authority before
		// any photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		final AddFeedBack add = Robolectric.buildActivity(AddFeedBack.class).setup().get();
		for (int i = 1; i <= 2; i++) {
			// Each pass takes one photo: click, write the camera's file, return RESULT_OK, then
			// wait until the row holds i photos. count copies i because the lambda needs an
			// effectively final value.
			add.findViewById(R.id.imageView1).performClick();
			IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The URI's last segment is the whole temp path, and both shots ask for the same
			// tmp.jpg.
			assertEquals(ImageRender.IMAGE_STOREAGE_PATH + "tmp.jpg", out.getLastPathSegment());
			writeJpeg(out.getLastPathSegment(), 1000, 600);
			shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
			final int count = i;
			TestSupport.waitFor(() -> shownPhotos(add).size() == count);
		}
		// each a copy of its own, scaled down to fit 800x480 (legacy graphics draw no watermark pixels)
		List<String> photos = shownPhotos(add);
		// Both shots came through tmp.jpg, yet each ends up in a file of its own.
		assertNotEquals(photos.get(0), photos.get(1));
		assertTrue(photos.get(1).startsWith(ImageRender.IMAGE_STOREAGE_PATH) && !photos.get(1).endsWith("tmp.jpg"));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photos.get(1), bounds);
		// A power-of-two sample explains 500: 1000 exceeds 800, so the sample becomes 2, turning
		// 1000x600 into 500x300, which fits 800x480.
		assertEquals(500, bounds.outWidth);

		// the viewer removes the second photo
		photo(add, 1).performClick();
		IntentForResult view = shadowOf(add).getNextStartedActivityForResult();
		// The viewer receives every path, the clicked index and isAdd true, so it may remove
		// photos.
		assertEquals(photos, view.intent.getStringArrayListExtra("path_list"));
		assertEquals(1, view.intent.getIntExtra("index", -1));
		assertTrue(view.intent.getBooleanExtra("isAdd", false));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, parceled(view.intent)).setup().get();
		viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
		// The viewer's result code and intent are handed back by hand; the form must then drop the
		// second photo.
		shadowOf(add).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(photos.subList(0, 1), shownPhotos(add));

		((EditText) add.findViewById(R.id.et_title)).setText("试衣间灯坏了");
		((EditText) add.findViewById(R.id.et_content)).setText("二号试衣间");
		add.findViewById(R.id.btn_save).performClick();
		// The success toast marks the end of storing and uploading.
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

		BusinessSuggestion stored = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class).queryForAll().get(0);
		assertTrue(stored.isUploaded());
		String kept = new File(photos.get(0)).getName();
		// Only the kept photo has a row, stored as its file name without the folder.
		assertEquals(kept, CuApp.me.getDatabaseHelper().getDao(BusinessSuggestionPhoto.class).queryForAll().get(0).getPhotoPath());
		// The bill carries the master JSON, with the title under Title, and detail JSON that names
		// the photo.
		ServiceReplacement.Bill bill = mService.bills().get(0);
		assertEquals("upsuggestion", bill.billType);
		assertEquals("试衣间灯坏了", new JSONObject(bill.masterJson).getString("Title"));
		assertTrue(bill.detailJsons.contains(kept));
		// Exactly one file reached the service, under the kept photo's name; its bytes equal a
		// fresh zipNewImage copy of that photo.
		assertEquals("[" + kept + "]", mService.files().keySet().toString());
		// the service holds the bytes of the compressed copy the upload sent
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(PictureUtil.zipNewImage(new File(photos.get(0)))).toPath()),
				mService.files().get(kept));
		// the form is cleared for the next one
		assertEquals("", text(add, R.id.et_title));
		assertEquals(0, shownPhotos(add).size());
	}

	@Test
	public void emptyFeedbackIsRefusedAndFailedUploadIsKept() throws Exception {
		AddFeedBack add = Robolectric.buildActivity(AddFeedBack.class).setup().get();
		// With no title, content or photo, the save is refused before anything is stored.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("未输入任何信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class).countOf());

		// Stopping the service makes the upload fail; null keeps tearDown from stopping it twice.
		mService.stop();
		mService = null;
		((EditText) add.findViewById(R.id.et_title)).setText("断网");
		add.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(() -> "网络连接失败，\n您可继续尝试上报".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The row was stored before the upload was tried, so the failure leaves it with uploaded
		// false, and the form keeps its text for another try.
		List<BusinessSuggestion> rows = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class).queryForAll();
		assertEquals("断网", rows.get(0).getTitle());
		assertFalse(rows.get(0).isUploaded());
		assertEquals("断网", text(add, R.id.et_title));
	}

	@Test
	public void complaintIsUploadedUnlessEmpty() throws Exception {
		FeedBackActivity feedback = fromMainMenu(R.id.action_feedback_msg, FeedBackActivity.class);
		ComplainActivity complain = fromMenu(feedback, R.id.action_complain, ComplainActivity.class);
		// Uploading with no text is refused with a toast.
		complain.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload));
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		((EditText) complain.findViewById(R.id.edit_content)).setText("希望增加夜间模式");
		complain.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload));
		TestSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("upappsuggestion", mService.bills().get(0).billType);
		// The complaint body goes under FCONTENT, in upper case, unlike the feedback's Title key.
		assertEquals("希望增加夜间模式", new JSONObject(mService.bills().get(0).masterJson).getString("FCONTENT"));
	}
}
