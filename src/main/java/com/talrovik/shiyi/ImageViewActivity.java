/*
 * Shows one photo from a list of file paths passed in the intent and, when opened for adding, lets
 * the user delete it. The path list is set as the result at creation and again after each
 * deletion, so whichever way the screen is left the caller gets the current paths. After a
 * deletion the photo now at the same index is shown, or the last one; deleting the only photo left
 * finishes the screen.
 */
package com.talrovik.shiyi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.talnoza.mobile.UMengActionBarActivity;

import java.util.ArrayList;

/**
 * AddFeedBack's photo viewer: shows the photo at "index" of "path_list"; with "isAdd" the shown
 * photo can be removed. The paths left are always the result (RESULT_OK, "path_list").
 */
public class ImageViewActivity extends UMengActionBarActivity {
	public static final String PATH_LIST = "path_list";
	public static final String INDEX = "index";
	private ImageView mImageView;
	private ArrayList<String> mPathList;
	private int mIndex;
	private boolean mIsAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		setTitle("查看图片");
		setContentView(R.layout.activity_image_view);

		mImageView = (ImageView) findViewById(R.id.image);
		Intent intent = getIntent();
		mPathList = intent.getStringArrayListExtra(PATH_LIST);
		// A missing extra becomes an empty list, so nothing is shown and an empty list is
		// returned.
		if (mPathList == null) {
			mPathList = new ArrayList<String>();
		}
		// Without an index the first photo is shown.
		mIndex = intent.getIntExtra(INDEX, 0);
		mIsAdd = intent.getBooleanExtra(AddFeedBack.ISADD, false);
		returnPaths();
		showImage();
	}

	/**
	 * Sets the result now, so leaving by back or up returns the paths as well.
	 */
	private void returnPaths() {
		Intent data = new Intent();
		data.putStringArrayListExtra(PATH_LIST, mPathList);
		setResult(RESULT_OK, data);
	}

	private void showImage() {
		// An index out of range shows nothing; a file that can't be decoded gives a null bitmap
		// and an empty view.
		if (mIndex >= 0 && mIndex < mPathList.size()) {
			mImageView.setImageBitmap(BitmapFactory.decodeFile(mPathList.get(mIndex)));
		}
	}

	private void removeShownImage() {
		if (mIndex >= 0 && mIndex < mPathList.size()) {
			// mIndex is an int, so this removes by position and not by value.
			mPathList.remove(mIndex);
		}
		returnPaths();
		if (mPathList.isEmpty()) {
			finish();
		} else {
			// With paths a, b, c at index 2, deleting c leaves two and the index moves to 1,
			// showing b; at index 0, deleting a shows b at index 0.
			if (mIndex >= mPathList.size()) {
				mIndex = mPathList.size() - 1;
			}
			showImage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete item is added only in add mode, so a viewer opened without ISADD can't change
		// the list.
		if (mIsAdd) {
			getMenuInflater().inflate(R.menu.image_view_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;
			case R.id.action_delete:
				removeShownImage();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
