package com.talrovik.shiyi.authenticator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.talrovik.shiyi.CuApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Watermarking and compressing of photos before they are kept or uploaded.
 */
public class PictureUtil {
	private final static String TAG = PictureUtil.class.getSimpleName();

	/**
	 * Returns a mutable copy of src with text drawn at the bottom right, yellow with a dark
	 * shadow; mark, when not null, sits in the corner and the text above it. src is left as it is.
	 */
	public static Bitmap watermarkBitmap(Bitmap src, Bitmap mark, String text) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		int margin = Math.max(4, result.getWidth() / 50);
		int right = result.getWidth() - margin;
		int bottom = result.getHeight() - margin;
		if (mark != null) {
			canvas.drawBitmap(mark, right - mark.getWidth(), bottom - mark.getHeight(), null);
			bottom -= mark.getHeight() + margin;
		}
		if (text != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.YELLOW);
			paint.setTextSize(Math.max(12, result.getWidth() / 25));
			paint.setShadowLayer(2, 1, 1, Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(text, right, bottom - paint.descent(), paint);
		}
		return result;
	}

	/**
	 * Writes a JPEG copy, at most 800x800 at quality 80, as "zip_" + the file's name in the cache
	 * directory and returns its path. The original path comes back when the image cannot be
	 * decoded or the copy cannot be written.
	 */
	public static String zipNewImage(File file) {
		Bitmap bmp = GpsImagePackage.createBitmap(file.getPath(), 800, 800);
		if (bmp == null) {
			return file.getPath();
		}
		File out = new File(CuApp.me.getCacheDir(), "zip_" + file.getName());
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
					return file.getPath();
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "zipNewImage: " + e.getMessage());
			return file.getPath();
		} finally {
			bmp.recycle();
		}
		return out.getPath();
	}
}
