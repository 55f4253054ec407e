/*
 * Activity that lets a user write a feedback record with a title, content and up to three camera
 * photos, store it through ORMLite DAOs and upload it. onCreate wires the views and then hands the
 * launch intent to onNewIntent, which resets the form and, when a client ID extra is given, loads
 * the stored record and its photo rows for display or editing. Camera results are shrunk, stamped
 * with the current time and written to a new JPEG, then added to picPath and the image row; the
 * image viewer's result can shorten that list. Submitting saves the record and photo rows locally,
 * uploads the main record and then each photo file, and on a positive reply marks the record
 * uploaded and clears the form. picPath, mSuggestion and mPhotoList are shared by all these paths.
 */
package com.talrovik.shiyi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talnoza.mobile.util.ImageRender;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.GpsImagePackage;
import com.talrovik.shiyi.authenticator.NetworkUtilities;
import com.talrovik.shiyi.authenticator.PictureUtil;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;
import com.talrovik.shiyi.db.bean.BusinessSuggestionPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddFeedBack extends UMengActionBarActivity {
	/**
	 * Tag for the Log.e calls in doFeedBack's result handling.
	 */
	protected static final String TAG = AddFeedBack.class.getSimpleName();
	public static final String CONTENT = "content";
	public static final String TITLE = "title";
	/**
	 * Extra holding the client ID of a stored record; without it onNewIntent opens an empty form
	 * for a new record.
	 */
	public static final String SUGGESTION_CLIENTID = "perClientID";
	public static final String NOTE = "note";
	/**
	 * Written into the viewer intent by clickImage; false when the record is already uploaded.
	 */
	public static final String ISADD = "isAdd";

	
	/**
	 * Used twice: onNewIntent allows adding while fewer than 3 photo rows are stored, and addImage
	 * hides the add view once the container holds more than 3 children.
	 */
	private static final int MAX_PHOTO_COUNT = 3;
	private EditText mEditTitle;
	private EditText mEditContent;
	private LinearLayout imageContainer;
	private ImageView mImageAdd;
	private Button mBtnSave;
	/**
	 * Request codes that onActivityResult uses to tell viewer results from camera results.
	 */
	private int BIG_MAP = 4132;
	private int CAMERA = 8228;
	/**
	 * Absolute paths of the photos on screen, in container order; the viewer, save and the upload
	 * loop all read this list.
	 */
	private ArrayList<String> picPath;

	private String localTempImageFileName = "tmp.jpg";
	private static final String savePicPath = ImageRender.IMAGE_STOREAGE_PATH;
	/**
	 * The camera writes every shot to this one file, so each capture overwrites the last; the
	 * CAMERA result handler reads it back.
	 */
	private File tmpPicFile = new File(savePicPath + localTempImageFileName);
	private List<BusinessSuggestionPhoto> mPhotoList;
	/**
	 * Null for a new record, set when editing a stored one or after save; its uploaded flag drives
	 * the add and save visibility and the success marks.
	 */
	private BusinessSuggestion mSuggestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置左上角有返回按钮
		// Views must be looked up and picPath created before onNewIntent runs, because initalize
		// clears them.
		setContentView(R.layout.activity_add_feedback);
		mEditTitle = (EditText) findViewById(R.id.et_title);
		mEditContent = (EditText) findViewById(R.id.et_content);
		imageContainer = (LinearLayout) findViewById(R.id.image_container);
		picPath = new ArrayList<String>();
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = mEditTitle.getText().toString();
				String content = mEditContent.getText().toString();
				// Saving is refused only when title, content and photos are all empty; any one of
				// them is enough.
				if ( TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && picPath.isEmpty()) {
					AlertUtil.showToast("未输入任何信息");
				} else {
					doFeedBack();
				}
				
			}
		});
		mImageAdd = (ImageView) findViewById(R.id.imageView1);
		mImageAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera output goes under savePicPath on external storage, so capture is
				// blocked when it is not mounted.
				boolean sdCardExist = Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState()); // 判断sd卡是否存在
				if (!sdCardExist) {
					// 如果不存在存储卡就提示请插入SD卡再拍照
					AlertUtil.showAlert(AddFeedBack.this, "提示", "请插入存储卡后再使用拍照功能");
				} else {
					try {
						File filePath = new File(savePicPath);
						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						// EXTRA_OUTPUT asks the camera to write the full image to the file rather
						// than return it in the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, CAMERA); // 采用ForResult打开

					} catch (ActivityNotFoundException e) {
						AlertUtil.showToast("无法启动照相机");
					}
				}
			}
		});
		// Routes the launch intent through the same reset-and-load path as later intents.
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		/*
		 * 要先调用此方法，否者new AddFeedBack()进去时是个old intent
		 */
		setIntent(intent);
		// Nothing of a record shown before stays.
		initalize();
		
		String title = intent.getStringExtra(TITLE);
		String content = intent.getStringExtra(CONTENT);
		String clientID = intent.getStringExtra(SUGGESTION_CLIENTID);
		Dao<BusinessSuggestion, String> suggestionDao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class);
		Dao<BusinessSuggestionPhoto, String> photoDao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestionPhoto.class);
		try {
			/*
			 *  未上传成功可以修改成功后不可修改且可新加
			 */
			boolean isAdd = true;
			if (clientID != null ) {
				/*
				 *  查询附图图片
				 */
				mPhotoList = photoDao.queryBuilder()
						.selectColumns("PhotoPath")
						.where()
						.eq("SuggestionClientID", clientID)
						.query();
				mSuggestion = suggestionDao.queryForId(clientID);

				if (mSuggestion !=null )  {
					// Example: an unuploaded record with 2 photo rows keeps the add view; 3 rows,
					// or any uploaded record, hides it.
					if ( !mSuggestion.isUploaded() && mPhotoList.size() < MAX_PHOTO_COUNT ) {
						isAdd = true;
					} else {
						isAdd = false;
					}
				}
				/*
				 * 显示问题反馈信息
				 */
				onShowFeedBack(title, content, mPhotoList);
			} 
			// 隐藏add按钮view.addbtn
			int isAddVisibility = isAdd ? View.VISIBLE : View.INVISIBLE;
			mImageAdd.setVisibility(isAddVisibility);
			
			// Only an uploaded record hides the save button; new and pending records can still be
			// submitted.
			int isSaveVisble = mSuggestion !=null && mSuggestion.isUploaded() ? View.INVISIBLE : View.VISIBLE;
			mBtnSave.setVisibility(isSaveVisble);
		} catch (SQLException e) {
			AlertUtil.showAlert(this, "抱歉", "查询数据库出错");
			e.printStackTrace();
		}
	}
	
	/**
	 * Photos come from the mPhotoList field; rows with an empty path, such as the placeholder save
	 * writes when there are no photos, and files no longer on disk are skipped. Stored names are
	 * bare file names, so savePicPath is prefixed.
	 */
	public void onShowFeedBack(String title, String content, List<BusinessSuggestionPhoto> photoList ) {
		mEditTitle.setText(title);
		mEditContent.setText(content);
		if (mPhotoList.size() > 0 ) {
			for (BusinessSuggestionPhoto photo : mPhotoList) {
				if ( !TextUtils.isEmpty(photo.getPhotoPath())) {
					String path = savePicPath + photo.getPhotoPath();
					if (new File(path).exists()) {
						picPath.add(path);
						addImage(path);
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The viewer returns the remaining paths; the list is rebuilt only when it got
			// shorter, e.g. 3 shown and 2 returned, while a null or empty reply clears every
			// photo.
			if (requestCode == BIG_MAP) {
				ArrayList<String> backList = data
						.getStringArrayListExtra(ImageViewActivity.PATH_LIST);
				if (backList != null && backList.size() > 0) {
					if (picPath.size() > backList.size()) {
						picPath = backList;
						cleanContainer();
						for (int i = 0; i < picPath.size(); i++) {
							addImage(picPath.get(i));
						}
					}
				} else {
					picPath = new ArrayList<String>();
					cleanContainer();
				}

			} else if (requestCode == CAMERA) {
				
				// Decoding, watermarking and compressing run off the UI thread behind a progress
				// dialog; onPostExecute updates the list and container on the UI thread.
				new  AsyncTask<Void,Void,String>(){
					ProgressDialog dialog;
					@Override
					public void onPreExecute() {
						dialog = AlertUtil.showProgressDialog(AddFeedBack.this, "正在压缩图片,请稍候");
					};
					@Override
					protected String doInBackground(Void... params) {
						String resultPath = null;
						Bitmap bmp = null;
						try {
							bmp = GpsImagePackage.createBitmap(tmpPicFile.getPath(), 480, 800);
	
							// A null bitmap makes the task return null, which shows the retry
							// toast.
							if ( bmp == null ) {
								return resultPath;
							}
							
							/*
							 * add watermark
							 */
							SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
							String datetime = mSdf.format(new Date());
							bmp = PictureUtil.watermarkBitmap(bmp,null,datetime);
							
							// Each photo gets its own file named by UUIDUtil.getGid, so the shared
							// temp file can be reused for the next shot.
							File newPicFile = new File(savePicPath + UUIDUtil.getGid() + ".jpg");
							compressBmpToFile(bmp, newPicFile);
							return newPicFile.getPath();
						} catch (IOException e) {
							e.printStackTrace();
							return resultPath;
						} finally {
							// Recycled on every exit, after the bitmap has been written or when
							// compression failed.
							if ( bmp != null ) {
								bmp.recycle();
							}
						}
					}
					@Override
					public void onPostExecute(String pathNew) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (pathNew !=null ) {
							addImage(pathNew);
							picPath.add(pathNew);
						} else {
							AlertUtil.showToast("压缩图片失败，请重试");
						}
					};
				}.execute();
				
				
			}

		}

	}

	/**
	 * Quality starts at 80 and drops by 10 while the JPEG exceeds 200 KB and quality is above 10.
	 * Integer division means up to 205823 bytes still pass; at quality 10 the loop stops even if
	 * the image is larger.
	 */
	private static void compressBmpToFile(Bitmap bmp, File file) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;// 个人喜欢从80开始,
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 逐步降低质量直到不超过200KB
		while (baos.toByteArray().length / 1024 > 200 && options > 10) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// A write error is thrown, so the caller shows no photo that was not written.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(baos.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Inflates one thumbnail cell; the path is stored as the view's tag so clickImage can find its
	 * index in picPath.
	 */
	private void addImage(String path) {
		View childView = LayoutInflater.from(this).inflate(
				R.layout.uploadimage, null);
		ImageView imageView = (ImageView) childView
				.findViewById(R.id.imageView_feedback_upload);
		ImageView imageMark = (ImageView) childView
				.findViewById(R.id.imageview_upload_success_mark);
		// 如果上传成功，显示上传成功标志
		if ( mSuggestion !=null && mSuggestion.isUploaded()) {
			imageMark.setVisibility(View.VISIBLE);
		}
		Bitmap bm = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bm);
		imageView.setTag(path);
		imageView.setOnClickListener(clickImage);
		imageView.setPadding(0, 0, 15, 0);
		int childcout = imageContainer.getChildCount();
		// Inserting before the last child keeps that final child at the end of the row.
		imageContainer.addView(childView, childcout - 1);
		// Example: adding the third photo makes 4 children, which is more than 3, so the add view
		// is hidden.
		if (imageContainer.getChildCount() > MAX_PHOTO_COUNT) {
			mImageAdd.setVisibility(View.GONE);
		}

	}

	/**
	 * Removes every child except the last one and makes the add view visible again.
	 */
	private void cleanContainer() {
		int childcount = imageContainer.getChildCount();
		if (childcount > 1) {
			imageContainer.removeViews(0, childcount - 1);
		}
		mImageAdd.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the screen to an empty new record; called when a new intent arrives and after a
	 * successful upload.
	 */
	private void initalize(){
		mSuggestion = null;
		mPhotoList = null;
		mEditTitle.setText("");
		mEditContent.setText("");
		if (!mImageAdd.isShown()) {
			mImageAdd.setVisibility(View.VISIBLE);
		}
		picPath.clear();
		cleanContainer();
	}
	private View.OnClickListener clickImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView clickView = (ImageView) v;
			String path = clickView.getTag().toString();
			int index = picPath.indexOf(path);
			Intent intent = new Intent(AddFeedBack.this, ImageViewActivity.class);
			/*
			 * pass the current image index
			 */
			intent.putStringArrayListExtra(ImageViewActivity.PATH_LIST, picPath);
			intent.putExtra(ImageViewActivity.INDEX, index);
			// Uploaded records are passed as not editable to the viewer.
			boolean isAdd = mSuggestion !=null && mSuggestion.isUploaded() ? false : true;
			intent.putExtra(ISADD,isAdd);
			startActivityForResult(intent, BIG_MAP);

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_upload:
			// Consumed without doing anything.
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 将选择的问题反馈保存数据库
	 * 
	 * @param title
	 * @param content
	 * @throws SQLException 
	 */
	private void save(String title, String content) throws SQLException {
		// Runs on the background thread from doFeedBack. For an existing record its old photo rows
		// are deleted first and rebuilt from picPath, so removed photos disappear from the
		// database.
		AccountUtils.AccountInfo accountInfo = AccountUtils.getLastLoginedAccountInfo();
		Dao<BusinessSuggestionPhoto, String> photoDao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestionPhoto.class);
		if ( mSuggestion == null ) {
			/*
			 * new 反馈
			 */
			mSuggestion = new BusinessSuggestion();
		} else {
			/*
			 * 修改反馈，删掉以前的
			 */
			DeleteBuilder<BusinessSuggestionPhoto, String>  db = photoDao.deleteBuilder();
			db.where().eq("SuggestionClientID", mSuggestion.getClientID());
			photoDao.delete(db.prepare());
		}
		Dao<BusinessSuggestion, String> suggestionDao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class);
		// Account fields come from the last logged-in account on every save, including edits.
		mSuggestion.setDao(suggestionDao);
		long companyID = accountInfo.getCompanyId();
		mSuggestion.setCompanyID(companyID) ;
		mSuggestion.setStoreID(accountInfo.getStoreId());
		mSuggestion.setTitle(title);
		mSuggestion.setFContent(content);
		mSuggestion.setCreateUserID(String.valueOf(accountInfo.getUserId()));
		mSuggestion.setCreateUserName(accountInfo.getUserName());
		mSuggestion.setCreateUserNo(accountInfo.getUserNo());
		
		mPhotoList = new ArrayList<BusinessSuggestionPhoto>();
		if (picPath != null && picPath.size() > 0 ) {
			for (String path : picPath) {
				File file = new File(path);
				BusinessSuggestionPhoto photo = new BusinessSuggestionPhoto();
				photo.setDao(photoDao);
				photo.setCompanyID(companyID);
				photo.setSuggestionClientID(mSuggestion.getClientID());
				// Only the file name is stored; onShowFeedBack adds savePicPath back when loading.
				photo.setPhotoPath(file.getName());
				mPhotoList.add(photo);
			}
		} else {
			// With no photos, one photo row without a path is still written, so each saved record
			// has at least one photo row.
			BusinessSuggestionPhoto photo = new BusinessSuggestionPhoto();
			photo.setDao(photoDao);
			photo.setCompanyID(companyID);
			photo.setSuggestionClientID(mSuggestion.getClientID());
			mPhotoList.add(photo);
		}
		saveFeedback(suggestionDao, photoDao,mSuggestion, mPhotoList);
	}

	private void doFeedBack() {
		// Read on the UI thread before the task starts; the background code only uses these
		// copies.
		final String title = mEditTitle.getText().toString();
		final String content = mEditContent.getText().toString();

		final Dialog dialog = AlertUtil.showProgressDialog(this, "正在提交反馈信息");
		final AccountUtils.AccountInfo accountInfo = AccountUtils.getLastLoginedAccountInfo();
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object resultObject = null;
				try {
					// The record is stored before any network call, so after a failed upload it
					// stays saved, not uploaded, with mSuggestion set, and a retry updates the
					// same row.
					save(title, content);
					/*
					 * 第一步:上传主表数据
					 */
					String result = NetworkUtilities.upLoadSuggestion(accountInfo,
							mSuggestion,mPhotoList);
					// A null reply is treated as a network failure and shown with the network
					// message.
					if (result == null) {
						throw new IOException("联网超时");
					}
					// A non-numeric reply throws here and reaches onPostExecute as an exception.
					int resultID = Integer.parseInt(result);
					/*
					 * 第二步:上传图片数据
					 */
					if ( resultID > 0 ) {
						for (String path : picPath) {
							File file = new File(path);
							NetworkUtilities.toUploadFile(file,accountInfo);
						}
					}
					resultObject = result;
					
				} catch (Exception e) {
					// The exception itself becomes the result so onPostExecute can tell failures
					// from replies.
					resultObject = e;
					e.printStackTrace();
				}
				return resultObject;
			}

			@Override
			protected void onPostExecute(Object result) {
				dialog.dismiss();
				// IOException is checked before Exception because it is also an Exception.
				if (result instanceof IOException) {
					AlertUtil.showAlert(AddFeedBack.this, "抱歉",
							"网络连接失败，\n您可继续尝试上报");
				} else if (result instanceof Exception) {
					AlertUtil.showAlert(AddFeedBack.this, "抱歉",
							"出错了:" + ((Exception) result).getMessage());
					Log.e(TAG, "", (Exception) result);
				} else {
					try {
						if ("error".equals(String.valueOf(result).trim())) {
							String errorMsg = "服务器错误";
							AlertUtil.showAlert(AddFeedBack.this, "抱歉",
									errorMsg);
						} else {
							int errorCode = Integer.parseInt(String
									.valueOf(result));

							// A positive reply marks the record uploaded in the database and then
							// clears the form; a SQLException from that update is caught below.
							if (errorCode > 0) {
								String errorMsg = "操作成功";
								changeBillState(mSuggestion);
								initalize();
								AlertUtil.showToast(errorMsg);
							} else {
								String errorMsg = "未知错误码" + errorCode;
								// Codes 0 to -6 map to a logged message and other values to the
								// unknown-code text; the user only sees a generic server error
								// alert.
								switch (errorCode) {
								case 0:
									errorMsg = "操作失败";
									break;
								case -1:
									errorMsg = "单据类型为空";
									break;
								case -2:
									errorMsg = "主表Json为空";
									break;
								case -3:
									errorMsg = "用户信息(userInfo)为空";
									break;
								case -4:
									errorMsg = "公司编号为空";
									break;
								case -5:
									errorMsg = "用户编号为空";
									break;
								case -6:
									errorMsg = "用户名为空";
									break;
								}

								AlertUtil.showAlert(AddFeedBack.this, "抱歉",
										"服务端执行出错");
								Log.e(TAG, errorMsg);

							}
						}
					} catch (NumberFormatException e) {
						AlertUtil.showAlert(AddFeedBack.this, "抱歉",
								"解析服务端应答消息出错");
					} catch (SQLException e) {
						AlertUtil.showAlert(AddFeedBack.this, "抱歉",
								"出错了：\n"+e.getMessage());
						e.printStackTrace();
						
					}

				}
			}
		}.execute();
	}
	
	
	/**
	 * createOrUpdate updates rows that already exist, so saving the same record again does not
	 * duplicate it.
	 */
	private void saveFeedback(Dao<BusinessSuggestion,String> suggestionDao, Dao<BusinessSuggestionPhoto,String> photoDao, BusinessSuggestion suggestion, List<BusinessSuggestionPhoto>photoList) throws SQLException  {
		suggestionDao.createOrUpdate(suggestion);
		for (BusinessSuggestionPhoto photo : photoList) {
			 photoDao.createOrUpdate(photo);
		}
	}
	
	private void changeBillState(BusinessSuggestion suggestion ) throws SQLException {
		Dao<BusinessSuggestion, String> dao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class);
		// Setting the flag on the shared object also makes addImage and clickImage treat it as
		// uploaded.
		suggestion.setUploaded(true);
		 dao.update(suggestion);
	}
}
