package com.talrovik.shiyi.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.j256.ormlite.dao.Dao;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.db.DBUtil;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.SysAssist;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DownGoodsUtilsTest {

	private ServiceReplacement mService;

	@Before
	public void setUp() throws Exception {
		mService = ServiceReplacement.start(18731);
		String reply = NetworkUtilities.authenticate("001", "1001", "123456");
		AccountUtils.setLoginedAccountData(new Account("1001", AccountUtils.ACCOUNT_TYPE), "001", reply);
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	@Test
	public void downloadThenUpdateFetchesOnlyChangedRows() throws Exception {
		DownGoodsUtils.downloadBaseData();
		Dao<BaseGoods, Long> goods = CuApp.me.getDatabaseHelper().getDao(BaseGoods.class);
		Dao<BaseCategory, Long> categories = CuApp.me.getDatabaseHelper().getDao(BaseCategory.class);
		Dao<SysAssist, Long> brands = CuApp.me.getDatabaseHelper().getDao(SysAssist.class);
		assertEquals(4, goods.countOf());
		assertEquals(4, categories.countOf());
		assertEquals(2, brands.countOf());
		assertEquals("6901234500028", goods.queryForId(2L).getGoodsBarcode());
		assertEquals("远行", brands.queryForId(502L).getAssistName());

		// a local edit of an unchanged row survives the update only if that row is not fetched again
		BaseGoods local = goods.queryForId(1L);
		local.setGoodsName("local");
		goods.update(local);
		JSONObject changed = mService.rows("downgoods").get(1);
		changed.put("GOODSNAME", "新名字").put("MODIFYTIME", "2024-04-01 10:00:00");
		mService.putRow("downgoods", changed);
		// 250 new categories: two pages of 200
		for (int i = 100; i < 350; i++) {
			mService.putRow("downcategory", new JSONObject().put("CATEGORYID", i).put("COMPANYID", 1)
					.put("CATEGORYNAME", "c" + i).put("MODIFYTIME", "2024-04-02 10:00:00"));
		}

		DownGoodsUtils.updateBaseData();
		assertEquals(4, goods.countOf());
		assertEquals("新名字", goods.queryForId(2L).getGoodsName());
		assertEquals("local", goods.queryForId(1L).getGoodsName());
		assertEquals("2024-04-01 10:00:00", DBUtil.getColumnMaxValue(BaseGoods.class, "ModifyTime"));
		assertEquals(254, categories.countOf());
		assertEquals(2, brands.countOf());
	}

	@Test
	public void photoIsWatermarkedCompressedAndUploaded() throws Exception {
		File photo = new File(CuApp.me.getCacheDir(), "p1.jpg");
		Bitmap src = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		FileOutputStream fos = new FileOutputStream(photo);
		assertTrue(src.compress(Bitmap.CompressFormat.JPEG, 90, fos));
		fos.close();

		Bitmap bmp = GpsImagePackage.createBitmap(photo.getPath(), 480, 800);
		assertTrue(bmp.getWidth() <= 800 && bmp.getHeight() <= 480 && bmp.getWidth() >= 400);
		Bitmap marked = PictureUtil.watermarkBitmap(bmp, null, "2024/03/01 10:00:00");
		assertTrue(marked.isMutable());
		assertEquals(bmp.getWidth(), marked.getWidth());
		Bitmap mark = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		assertEquals(bmp.getHeight(), PictureUtil.watermarkBitmap(bmp, mark, "x").getHeight());

		String zipped = PictureUtil.zipNewImage(photo);
		assertNotEquals(photo.getPath(), zipped);
		assertTrue(new File(zipped).exists());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(zipped, opts);
		assertTrue(opts.outWidth > 0 && opts.outWidth <= 800 && opts.outHeight <= 800);

		// nothing to decode: null, and zipNewImage hands back the original (legacy graphics
		// fakes a 100x100 bitmap for bad data unless told not to)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File junk = new File(CuApp.me.getCacheDir(), "junk.jpg");
		Files.write(junk.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
		assertNull(GpsImagePackage.createBitmap(junk.getPath(), 480, 800));
		assertNull(GpsImagePackage.createBitmap(new File(CuApp.me.getCacheDir(), "none.jpg").getPath(), 480, 800));
		assertEquals(junk.getPath(), PictureUtil.zipNewImage(junk));

		byte[] packet = GpsImagePackage.getPacket("{\"a\":\"图\"}", new byte[] { 1, 2, 3 });
		ByteBuffer buf = ByteBuffer.wrap(packet);
		byte[] json = new byte[buf.getInt()];
		buf.get(json);
		assertEquals("{\"a\":\"图\"}", new String(json, StandardCharsets.UTF_8));
		assertEquals(3, buf.getInt());
		assertEquals(3, buf.remaining());

		NetworkUtilities.toUploadFile(photo, AccountUtils.getLastLoginedAccountInfo());
		assertArrayEquals(Files.readAllBytes(new File(zipped).toPath()), mService.files().get("p1.jpg"));
	}
}
