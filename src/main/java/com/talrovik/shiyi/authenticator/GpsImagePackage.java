package com.talrovik.shiyi.authenticator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Image decoding for photos, and the binary packet the file upload service reads.
 */
public class GpsImagePackage {

	/**
	 * Decodes the image file scaled down by a power of two until it fits w x h (the long side
	 * against the larger of w and h, so a landscape photo fits a portrait box too). Returns null
	 * when the file is missing or cannot be decoded.
	 */
	public static Bitmap createBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / sample > Math.max(w, h) || shortSide / sample > Math.min(w, h)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * [4-byte big-endian length n][n bytes UTF-8 json][4-byte big-endian length m][m bytes data]
	 */
	public static byte[] getPacket(String json, byte[] data) {
		byte[] head = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer buf = ByteBuffer.allocate(8 + head.length + data.length);
		buf.putInt(head.length).put(head).putInt(data.length).put(data);
		return buf.array();
	}
}
