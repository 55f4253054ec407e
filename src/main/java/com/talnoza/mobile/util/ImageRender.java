package com.talnoza.mobile.util;

import android.os.Environment;

/**
 * 图片存储
 */
public class ImageRender {

	/** 图片存放目录，以分隔符结尾 */
	public static final String IMAGE_STOREAGE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/shiyi/images/";
}
