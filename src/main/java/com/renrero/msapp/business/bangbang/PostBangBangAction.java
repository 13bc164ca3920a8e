/*
 * Lets the user write a question with a grade and subject, one cropped picture and a text, then
 * posts it. A picture comes from the camera or the gallery through the popup menu.
 * onActivityResult sends it to cropPhoto, and the crop result is decoded on a worker thread for
 * the preview. Posting chains two requests: the encoded picture goes to Config.UPLOAD_IMAGE, and
 * the returned text becomes imageUrl in the Config.POST_BANGBANG request. The shared mUploading
 * flag blocks clicks, back and closing while those requests run.
 */
package com.renrero.msapp.business.bangbang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.adapter.GradeSubjectItem;
import com.renrero.msapp.business.image.CropImageAction;
import com.renrero.msapp.business.image.crop.CropUtil;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.SelectImgPopupMenu;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Tools;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PostBangBangAction extends BaseActivity implements
		View.OnClickListener {
	private TitleBar mTitleBar;
	private GradeSubjectItem mGradeSubjectItem;
	/**
	 * Set only by the grade-subject selection callback; checkParams rejects a post while the grade
	 * is empty, but it never checks the subject.
	 */
	private String mCurrentGrade;
	private String mCurrentSubject;
	private CustomProgressDialog mProgressDialog;
	private SelectImgPopupMenu mPopupMenu;
	/**
	 * File path of the cropped picture. Non-empty means a picture is attached, which checkParams
	 * requires; the remove button and a failed decode clear it.
	 */
	private String mPicPath = null;
	/**
	 * Filled on the worker thread and handed to the ImageView on the UI thread, then nulled so
	 * that only the preview holds it.
	 */
	private Bitmap mCropedImage = null;
	/**
	 * True from the start of post until a request callback ends it; while true, post does not
	 * restart and clicks, back and the title close button are ignored.
	 */
	private boolean mUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post_bangbang);
		initView();
		// 拍照时界面被系统重建: 恢复照片的文件路径
		mPopupMenu = SelectImgPopupMenu.restore(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onTakePhoto reads mTakePhotoFile from the menu, so the menu state must survive if the
		// activity is recreated while the camera is in front.
		SelectImgPopupMenu.saveState(mPopupMenu, outState);
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.layout_post_bangbang_title_bar);
		mTitleBar.setTitle(getString(R.string.edit_bangbang));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is refused during an upload, matching onBackPressed.
				if (!mUploading) {
					PostBangBangAction.this.finish();
				}
			}
		});
		mTitleBar.setRightText(getString(R.string.post));
		mTitleBar.setRightClickListener(new TitleOnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM();
				post();
			}
		});
		this.mProgressDialog = (CustomProgressDialog) findViewById(R.id.layout_post_bangbang_progressbar);
		this.mGradeSubjectItem = (GradeSubjectItem) findViewById(R.id.layout_post_bangbang_gradesubject);
		this.mGradeSubjectItem.setVisibility(View.VISIBLE);
		// The panel starts visible, with the user's own gradeName as the preset grade.
		this.mGradeSubjectItem.bindData(R.array.grade, R.array.subject,
				App.user.gradeName);
		this.mGradeSubjectItem
				.setSelectCallback(new GradeSubjectItem.OnSelectCallback() {

					@Override
					public void onSelected(String grade, String subject) {
						// The label joins the two with no separator, so grade "G3" and subject
						// "Math" show as "G3Math".
						mCurrentGrade = grade;
						mCurrentSubject = subject;
						mGradeSubjectItem.setVisibility(View.GONE);
						((TextView) findViewById(R.id.layout_post_bangbang_option_tv)).setText(mCurrentGrade+mCurrentSubject);
					}
				});
		findViewById(R.id.layout_post_bangbang_option).setOnClickListener(this);
		findViewById(R.id.layout_post_bangbang_image_btn).setOnClickListener(
				this);
		findViewById(R.id.layout_post_bangbang_image_remove_btn)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!this.mUploading) {
			switch (v.getId()) {
			case R.id.layout_post_bangbang_option:
				if(mGradeSubjectItem.isShown()){
					mGradeSubjectItem.setVisibility(View.GONE);
				}else{
					mGradeSubjectItem.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.layout_post_bangbang_image_btn:
				hideIM();
				// Created here only if onCreate did not restore one.
				if (this.mPopupMenu == null) {
					this.mPopupMenu = new SelectImgPopupMenu(this);
				}
				this.mPopupMenu.showMenu();
				break;
			case R.id.layout_post_bangbang_image_remove_btn:
				this.findViewById(R.id.layout_post_bangbang_image_btn)
						.setVisibility(View.VISIBLE);
				this.findViewById(R.id.layout_post_bangbang_image_box)
						.setVisibility(View.GONE);
				((ImageView) this
						.findViewById(R.id.layout_post_bangbang_image_iv))
						.setImageResource(R.drawable.transparent);
				// After the preview is shown this field is already null, so only a bitmap not yet
				// handed over is recycled.
				if (this.mCropedImage != null) {
					this.mCropedImage.recycle();
					this.mCropedImage = null;
				}
				// Without a path, checkParams rejects posting until a new picture is cropped.
				mPicPath = null;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode.TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				onTakePhoto();
			}
			break;
		case RequestCode.SELECT_PHOTO:
			// Unlike the other two cases, resultCode is not checked; onSelectPhoto only tests that
			// data is non-null.
			onSelectPhoto(data);
			break;
		case RequestCode.CUT_PHOTO:
			if (resultCode == RESULT_OK) {
				onCutPhoto(data);
			}
			break;
		default:
			break;
		}
	}

	private void onCutPhoto(Intent data) {
		this.mProgressDialog.setVisibility(View.VISIBLE);
		this.mProgressDialog.setMessage(this.getString(R.string.loading_image));
		if (data != null) {
			// The crop screen returns the cropped file's path in the "path" extra, as the note in
			// cropPhoto requires.
			this.mPicPath = data.getStringExtra("path");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the UI thread. An OutOfMemoryError during the screen-width decode
					// is caught and leaves mCropedImage null, which the UI step reports as lack of
					// memory.
					DisplayMetrics dm = getResources().getDisplayMetrics();
					if (!TextUtils.isEmpty(mPicPath)) {
						try {
							mCropedImage = CropUtil.getCustomSizeBitmap(
									mPicPath, dm.widthPixels);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					// Posting through a view returns to the UI thread before any view is touched.
					mTitleBar.post(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.setVisibility(View.GONE);
							if (mCropedImage == null) {
								mPicPath = null;
								MSToast.show(PostBangBangAction.this,
										getString(R.string.no_ram_string));
							} else {
								findViewById(
										R.id.layout_post_bangbang_image_box)
										.setVisibility(View.VISIBLE);
								findViewById(
										R.id.layout_post_bangbang_image_btn)
										.setVisibility(View.GONE);
								// Keeps the aspect ratio for the screen width minus 20dp. For
								// example, 1080px at density 3 gives 1020px, so an 800x600 bitmap
								// gets height 600*1020/800 = 765.
								int height = (int) (mCropedImage.getHeight()
										* (dm.widthPixels - 20 * dm.density) / mCropedImage
										.getWidth());
								ImageView imageView = (ImageView) findViewById(R.id.layout_post_bangbang_image_iv);
								imageView.getLayoutParams().height = height;
								imageView.setImageBitmap(mCropedImage);
								mCropedImage = null;
							}
						}
					});
				}
			}).start();

		}
	}

	private void onSelectPhoto(Intent data) {
		if (data != null) {
			Uri originalUri = data.getData();
			// The path is resolved only to check that the picture is a readable file; the crop
			// still gets the original URI, and an empty path is dropped without a message.
			String path = Tools.getRealPathFromURI(this, originalUri);
			if (!TextUtils.isEmpty(path)) {
				cropPhoto(originalUri);
			}
		}
	}

	private void onTakePhoto() {
		// The camera writes to the file the menu chose; if the file is missing, the user is told
		// there is no space.
		if (!new File(this.mPopupMenu.mTakePhotoFile).exists()) {
			MSToast.show(PostBangBangAction.this,
					this.getString(R.string.no_space_string));
		} else {
			cropPhoto(Uri.fromFile(new File(this.mPopupMenu.mTakePhotoFile)));
		}
	}

	private void cropPhoto(Uri uri) {
		if (uri == null) {
			MSToast.show(this, this.getString(R.string.image_not_exist));
		} else {
			Intent crop = new Intent(PostBangBangAction.this,
					CropImageAction.class);
			Bundle bundle = new Bundle();
			// The crop mode is passed as the string "true", not as a boolean.
			bundle.putString("circleCrop", "true");
			crop.setDataAndType(uri, "image/jpeg"); // mimeTypeid 图片为image/jpeg
			crop.putExtras(bundle);
			// This code must match the crop case in onActivityResult, which reads the cropped file from
			// the "path" extra.
			startActivityForResult(crop, RequestCode.CUT_PHOTO);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the popup; otherwise it is ignored during an upload.
		if ((this.mPopupMenu != null) && this.mPopupMenu.isShowing()) {
			this.mPopupMenu.dismiss();
		} else {
			if (!this.mUploading) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Checks run in the order grade, picture, text, and only the first failure is shown.
	 */
	private boolean checkParams() {
		boolean result = false;
		if (TextUtils.isEmpty(mCurrentGrade)) {
			MSToast.show(this, this.getString(R.string.grade_tips));
		} else if (TextUtils.isEmpty(mPicPath)) {
			MSToast.show(this, getString(R.string.image_tips));
		} else {
			EditText contentEditText = (EditText) findViewById(R.id.layout_post_bangbang_content);
			String content = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				MSToast.show(this, getString(R.string.question_hint));
			}else{
				result = true;
			}
		}
		return result;
	}

	protected void post() {
		if (this.checkParams()) {
			// Stops a second tap on the post button from starting a duplicate upload.
			if (!mUploading) {
				mUploading = true;
				mProgressDialog.setVisibility(View.VISIBLE);
				mProgressDialog
						.setMessage(getString(R.string.uploading_image));
				Bitmap bitmap = null;
				try {
					// Decodes the full cropped file on the UI thread; any error or
					// OutOfMemoryError leaves bitmap null and ends the upload below.
					bitmap = BitmapFactory.decodeFile(this.mPicPath); // 图片解保存为bitmap;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					this.mUploading = false;
					this.mProgressDialog.setVisibility(View.GONE);
					MSToast.show(this,
							this.getString(R.string.no_ram_string));
				} else {
					FinalHttp finalHttp = new FinalHttp();
					AjaxParams params = new AjaxParams();
					// The picture goes as an encoded string under the key "imageUrl", the same key
					// the second request uses for the returned URL.
					params.put("imageUrl", Tools.bitmapToString(bitmap)); // 上传文件
					finalHttp.post(Config.UPLOAD_IMAGE, params,
							new AjaxCallBack<Object>() {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									mUploading = false;
									mProgressDialog.setVisibility(View.GONE);
									MSToast.show(PostBangBangAction.this,
											getString(R.string.netword_error));
								}

								@Override
								public void onStart() {
									super.onStart();

								}

								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									// Any non-empty response body is taken as the uploaded
									// picture's URL. mUploading stays true, so it is postFinal's
									// callbacks that clear it.
									if (t != null && !TextUtils.isEmpty(t.toString())) {
										postFinal(t.toString());
									} else {
										mUploading = false;
										mProgressDialog.setVisibility(View.GONE);
										MSToast.show(PostBangBangAction.this,
												getString(R.string.upload_image_failed));
									}
								}
							});
				}
			}
		}
	}

	protected void postFinal(String imageUrl) {
		// The progress view stays visible from the upload step; only its message changes.
		this.mProgressDialog.setMessage(getString(R.string.posting));
		EditText contentEditText = (EditText) findViewById(R.id.layout_post_bangbang_content);
		String content = contentEditText.getText().toString().trim();
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", App.user.id);
		params.put("SubjectName", this.mCurrentSubject);
		params.put("GradeName", this.mCurrentGrade);
		params.put("Contents", content);
		params.put("imageUrl", imageUrl);
		finalHttp.post(Config.POST_BANGBANG, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mUploading = false;
						mProgressDialog.setVisibility(View.GONE);
						MSToast.show(PostBangBangAction.this,
								getString(R.string.netword_error));
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Cleared before the reply is parsed, so both outcomes leave the screen
						// usable again.
						mUploading = false;
						mProgressDialog.setVisibility(View.GONE);
						PostResponse response = (PostResponse) JsonTools.getObject(t.toString(),
								PostResponse.class);
						// Only a result of "ok" counts. It raises the user's twnum, signals
						// App.onUserChangeds, and returns RESULT_OK to the caller before closing.
						if (response != null && response.result != null
								&& response.result.equals("ok")) {
							App.user.twnum++;
							App.onUserChangeds();
							MSToast.show(PostBangBangAction.this,
									getString(R.string.posting_succeed));
							setResult(RESULT_OK);
							finish();
						} else {
							MSToast.show(PostBangBangAction.this,
									getString(R.string.posting_failed));
						}
					}
				});
	}
}
