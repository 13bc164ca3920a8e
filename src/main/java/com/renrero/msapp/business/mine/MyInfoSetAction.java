/*
 * An Android screen for viewing and editing the signed-in user's profile, filled from the global
 * App.user at start. Text fields are edited in a shared inline edit box, sex is picked in a
 * two-button dialog and grade in a grid overlay. Until saved, each change lives only in the
 * on-screen TextViews. A new avatar goes through a pick-or-shoot popup, then a crop screen, and is
 * decoded off the UI thread to show it. Saving uploads the cropped avatar first when one is
 * pending and then chains the text upload. The mUploading flag blocks row clicks, leaving the
 * screen and a second save while a request is in flight.
 */
package com.renrero.msapp.business.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;
import com.renrero.msapp.business.bangbang.adapter.GradeAdapter;
import com.renrero.msapp.business.image.CropImageAction;
import com.renrero.msapp.business.image.crop.CropUtil;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.data.response.PostResponse;
import com.renrero.msapp.common.widget.CustomAlertDialog;
import com.renrero.msapp.common.widget.CustomProgressDialog;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.common.widget.SelectImgPopupMenu;
import com.renrero.msapp.common.widget.TitleBar;
import com.renrero.msapp.util.JsonTools;
import com.renrero.msapp.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyInfoSetAction extends BaseActivity implements View.OnClickListener {
	private SelectImgPopupMenu mPopupMenu;
	/**
	 * Path of the cropped avatar returned by the crop screen. When it is non-empty, saveData
	 * uploads the avatar before the text fields. It is cleared after a successful avatar upload or
	 * when the cropped file cannot be decoded for display.
	 */
	private String mPicPath = null;
	/**
	 * Hands the decoded avatar from the worker thread in onCutPhoto to the UI-thread post. It is
	 * reset to null once shown, so a null value there means decoding failed.
	 */
	private Bitmap mCropedImage = null;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Set true only in saveData. It is reset on every failure path of both uploads and on any
	 * completed reply to uploadInfo, whether it succeeds or not.
	 */
	private boolean mUploading = false;
	/**
	 * View id of the row whose value is open in the edit box. onEditBoxConfirm uses it to choose
	 * which TextView receives the edited text; the grade and sex rows never set it.
	 */
	private int mCurrentEdit;
	private TitleBar mTitleBar;
	private View mEditBox;
	private TextView mEditBoxTitle;
	private EditText mEditText;
	/**
	 * Grade names from the grade string array, in the same order as the grid. An item click
	 * position indexes directly into this list.
	 */
	private ArrayList<String> mGradeArr;
	private GradeAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myinfo_set);
		initView();
		// 拍照时界面被系统重建: 恢复照片的文件路径
		mPopupMenu = SelectImgPopupMenu.restore(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo file path held by the popup, so onTakePhoto can still find the picture
		// after the activity is recreated by the camera.
		SelectImgPopupMenu.saveState(mPopupMenu, outState);
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.layout_myinfo_set_title_bar);
		mTitleBar.setTitle(getString(R.string.myinfo));
		mTitleBar.setLeftClickListener(new TitleOnClickListener() {

			@Override
			public void onClick(View view) {
				// The back arrow does nothing while an upload is running, so the callbacks never
				// touch a finished activity's views through this path.
				if (!mUploading) {
					if (mPopupMenu != null && mPopupMenu.isShowing()) {
						mPopupMenu.dismiss();
					}
					finish();
				}
			}
		});
		mTitleBar.setRightText(getString(R.string.save));
		mTitleBar.setRightClickListener(new TitleOnClickListener() {

			@Override
			public void onClick(View view) {
				// Before saving, hides the keyboard and both overlays so no half-edited value is
				// left open. Only values already confirmed into the TextViews are sent.
				if (!mUploading && null != App.user) {
					hideIM();
					mEditBox.setVisibility(View.GONE);
					findViewById(R.id.layout_myinfo_set_grade_box).setVisibility(
							View.GONE);
					if (mPopupMenu != null && mPopupMenu.isShowing()) {
						mPopupMenu.dismiss();
					}
					saveData();
				}
			}
		});
		// Every view lookup, listener and prefill below runs only when a user is signed in.
		// Without one, the rows stay inert and mEditBox, mProgressDialog and mAdapter stay null.
		if (null != App.user) {
			mProgressDialog = (CustomProgressDialog) findViewById(R.id.layout_myinfo_set_progressbar);
			mEditBox = findViewById(R.id.layout_myinfo_set_edit_box);
			mEditBoxTitle = (TextView) findViewById(R.id.layout_myinfo_set_edit_box_title);
			mEditText = (EditText) findViewById(R.id.layout_myinfo_set_edit_box_txt);
			findViewById(R.id.layout_myinfo_set_head).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_nick).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_slogins).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_sex).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_age).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_qq).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_grade).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_school).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_address).setOnClickListener(this);
			mEditBox.setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_edit_box_confirm).setOnClickListener(
					this);
			findViewById(R.id.layout_myinfo_set_edit_box_cancel).setOnClickListener(
					this);
			findViewById(R.id.layout_myinfo_set_grade_box).setOnClickListener(this);
			findViewById(R.id.layout_myinfo_set_grade_box_cancel).setOnClickListener(
					this);
			((TextView) findViewById(R.id.layout_myinfo_set_wenwen_tv))
					.setText(App.user.wenwen);
			((TextView) findViewById(R.id.layout_myinfo_set_account_tv))
					.setText(App.user.loingName);
			((TextView) findViewById(R.id.layout_myinfo_set_post_count_tv))
					.setText(String.valueOf(App.user.twnumed));
			((TextView) findViewById(R.id.layout_myinfo_set_adopt_count_tv))
					.setText(String.valueOf(App.user.cnumed));
			((TextView) findViewById(R.id.layout_myinfo_set_nick_tv))
					.setText(App.user.userName);
			((TextView) findViewById(R.id.layout_myinfo_set_slogins_tv))
					.setText(App.user.slogins);
			((TextView) findViewById(R.id.layout_myinfo_set_sex_tv))
					.setText(App.user.sex);
			((TextView) findViewById(R.id.layout_myinfo_set_age_tv))
					.setText(App.user.brith);
			((TextView) findViewById(R.id.layout_myinfo_set_qq_tv))
					.setText(App.user.qq);
			((TextView) findViewById(R.id.layout_myinfo_set_grade_tv))
					.setText(App.user.gradeName);
			((TextView) findViewById(R.id.layout_myinfo_set_school_tv))
					.setText(App.user.schoolName);
			((TextView) findViewById(R.id.layout_myinfo_set_address_tv))
					.setText(App.user.address);
			ImageView userImage = (ImageView) findViewById(R.id.layout_myinfo_set_head_iv);
			userImage.setImageResource(R.drawable.big_user_default);
			if (!TextUtils.isEmpty(App.user.imageUrl)) {
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setAnimation(null);
				config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
				// The avatar is requested as an 80 dp square in pixels; for example, a density of
				// 2.0 gives 160 x 160.
				int width = (int) (80.0f * App.screenDensity);
				config.setBitmapHeight(width);
				config.setBitmapWidth(width);
				FinalBitmap finalBitmap = FinalBitmap.create(this);
				finalBitmap.display(userImage, App.user.imageUrl, config);
			}
			GridView gradeGrid = (GridView) findViewById(R.id.layout_myinfo_set_grade_box_gridview);
			// The selector is transparent, so the only highlight comes from the adapter's
			// selected position.
			gradeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gradeGrid.setOnItemClickListener(mGradeItemClickListener);
			mAdapter = new GradeAdapter(this);
			gradeGrid.setAdapter(mAdapter);
			mGradeArr = new ArrayList<String>();
			mGradeArr.addAll(Arrays.asList(getResources().getStringArray(
					R.array.grade)));
			// Preselects the grid cell whose name exactly equals the stored grade. If no name
			// matches, the adapter's selection is left unchanged.
			if (!TextUtils.isEmpty(App.user.gradeName)) {
				for (int i = 0; i < mGradeArr.size(); i++) {
					if (App.user.gradeName.equals(mGradeArr.get(i))) {
						mAdapter.setSelectedPos(i);
						break;
					}
				}
			}
			// Data is handed over after the selected position is set, so the first draw already
			// shows the highlight.
			mAdapter.updateData(mGradeArr);
		}
	}

	@Override
	public void onClick(View v) {
		// Row clicks are ignored during an upload, so the TextViews cannot change between
		// uploadInfo reading them and the server reply.
		if (!mUploading) {

			switch (v.getId()) {
			case R.id.layout_myinfo_set_head:
				if (null == mPopupMenu) {
					mPopupMenu = new SelectImgPopupMenu(this);
				}
				mPopupMenu.showMenu();
				break;
			case R.id.layout_myinfo_set_nick:
				// Each text row follows the same pattern: show the edit box, title it, copy the
				// row's current trimmed text in, put the cursor at the end, and record the row id.
				// The length check only skips placing the cursor when the text is empty.
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_nick));
				String nick = ((TextView) findViewById(R.id.layout_myinfo_set_nick_tv))
						.getText().toString().trim();
				mEditText.setText(nick);
				if (!TextUtils.isEmpty(nick)) {
					mEditText.setSelection(nick.length());
				}
				mCurrentEdit = v.getId();
				break;
			case R.id.layout_myinfo_set_slogins:
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_sign));
				String sign = ((TextView) findViewById(R.id.layout_myinfo_set_slogins_tv))
						.getText().toString().trim();
				mEditText.setText(sign);
				if (!TextUtils.isEmpty(sign)) {
					mEditText.setSelection(sign.length());
				}
				mCurrentEdit = v.getId();
				break;
			case R.id.layout_myinfo_set_sex:
				selectSex();
				break;
			case R.id.layout_myinfo_set_age:
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_age));
				String age = ((TextView) findViewById(R.id.layout_myinfo_set_age_tv))
						.getText().toString().trim();
				mEditText.setText(age);
				if (!TextUtils.isEmpty(age)) {
					mEditText.setSelection(age.length());
				}
				mCurrentEdit = v.getId();
				break;
			case R.id.layout_myinfo_set_qq:
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_qq));
				String qq = ((TextView) findViewById(R.id.layout_myinfo_set_qq_tv))
						.getText().toString().trim();
				mEditText.setText(qq);
				if (!TextUtils.isEmpty(qq)) {
					mEditText.setSelection(qq.length());
				}
				mCurrentEdit = v.getId();
				break;
			// The grade row only opens the grid overlay. The choice is applied by
			// mGradeItemClickListener, not by the edit box.
			case R.id.layout_myinfo_set_grade:
				findViewById(R.id.layout_myinfo_set_grade_box).setVisibility(
						View.VISIBLE);
				break;
			case R.id.layout_myinfo_set_school:
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_school));
				String school = ((TextView) findViewById(R.id.layout_myinfo_set_school_tv))
						.getText().toString().trim();
				mEditText.setText(school);
				if (!TextUtils.isEmpty(school)) {
					mEditText.setSelection(school.length());
				}
				mCurrentEdit = v.getId();
				break;
			case R.id.layout_myinfo_set_address:
				mEditBox.setVisibility(View.VISIBLE);
				mEditBoxTitle.setText(getString(R.string.modify_address));
				String address = ((TextView) findViewById(R.id.layout_myinfo_set_address_tv))
						.getText().toString().trim();
				mEditText.setText(address);
				if (!TextUtils.isEmpty(address)) {
					mEditText.setSelection(address.length());
				}
				mCurrentEdit = v.getId();
				break;
			// The box is hidden before its text is written back; onEditBoxConfirm reads mEditText,
			// which still holds the typed text.
			case R.id.layout_myinfo_set_edit_box_confirm:
				hideIM();
				mEditBox.setVisibility(View.GONE);
				onEditBoxConfirm();
				break;
			case R.id.layout_myinfo_set_edit_box_cancel:
				hideIM();
				mEditBox.setVisibility(View.GONE);
				// fall through: also hide the grade box
			case R.id.layout_myinfo_set_grade_box_cancel:
				findViewById(R.id.layout_myinfo_set_grade_box).setVisibility(
						View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a dialog whose positive button writes the female label and whose negative button
	 * writes the male label into the sex row. Each button dismisses the dialog first.
	 */
	private void selectSex() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setMessage(getString(R.string.select_sex));
		dialog.setPositiveButton(getString(R.string.female),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((TextView) findViewById(R.id.layout_myinfo_set_sex_tv))
								.setText(getString(R.string.female));
					}
				});
		dialog.setNegativeButton(getString(R.string.male), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((TextView) findViewById(R.id.layout_myinfo_set_sex_tv))
						.setText(getString(R.string.male));
			}
		});
	}

	/**
	 * Writes the trimmed edit-box text into the row recorded in mCurrentEdit. An empty entry is
	 * accepted and clears that row, so the empty string is later sent to the server.
	 */
	private void onEditBoxConfirm() {
		String editStr = mEditText.getText().toString().trim();
		switch (mCurrentEdit) {
		case R.id.layout_myinfo_set_nick:
			((TextView) findViewById(R.id.layout_myinfo_set_nick_tv))
					.setText(editStr);
			break;
		case R.id.layout_myinfo_set_slogins:
			((TextView) findViewById(R.id.layout_myinfo_set_slogins_tv))
					.setText(editStr);
			break;
		case R.id.layout_myinfo_set_age:
			((TextView) findViewById(R.id.layout_myinfo_set_age_tv))
					.setText(editStr);
			break;
		case R.id.layout_myinfo_set_qq:
			((TextView) findViewById(R.id.layout_myinfo_set_qq_tv))
					.setText(editStr);
			break;
		case R.id.layout_myinfo_set_school:
			((TextView) findViewById(R.id.layout_myinfo_set_school_tv))
					.setText(editStr);
			break;
		case R.id.layout_myinfo_set_address:
			((TextView) findViewById(R.id.layout_myinfo_set_address_tv))
					.setText(editStr);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and crop results are handled only on RESULT_OK. A gallery result is passed on as
		// is, and onSelectPhoto returns early when no Intent came back.
		switch (requestCode) {
		case RequestCode.TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				onTakePhoto();
			}
			break;
		case RequestCode.SELECT_PHOTO:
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

	/**
	 * Reads the cropped file's path from the "path" extra. It decodes a bitmap on a new thread
	 * through CropUtil and posts the outcome to the UI thread through mTitleBar.
	 */
	private void onCutPhoto(Intent data) {
		mProgressDialog.setVisibility(View.VISIBLE);
		mProgressDialog.setMessage(getString(R.string.loading_image));
		if (data != null) {
			mPicPath = data.getStringExtra("path");
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(mPicPath)) {
						try {
							// An OutOfMemoryError is caught here so the worker thread still
							// reaches the post below. There the null bitmap leads to the
							// out-of-memory message and clears mPicPath, so no avatar upload is
							// attempted.
							mCropedImage = CropUtil.getCustomSizeBitmap(
									mPicPath, 160);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					mTitleBar.post(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.setVisibility(View.GONE);
							if (mCropedImage == null) {
								mPicPath = null;
								MSToast.show(MyInfoSetAction.this,
										getString(R.string.no_ram_string));
							} else {
								ImageView imageView = (ImageView) findViewById(R.id.layout_myinfo_set_head_iv);
								imageView.setImageBitmap(mCropedImage);
								// Only the displayed copy is released here. mPicPath is kept so
								// that uploadHead can decode the file again on save.
								mCropedImage = null;
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * The real file path is resolved only to check that the selection maps to a file. The crop
	 * screen is still given the original content Uri.
	 */
	private void onSelectPhoto(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String path = Tools.getRealPathFromURI(this, uri);
			if (!TextUtils.isEmpty(path)) {
				cropPhoto(uri);
			}
		}
	}

	private void onTakePhoto() {
		// Relies on mPopupMenu, which is created when the head row is first tapped, or restored in
		// onCreate. A missing file is reported as lack of storage space.
		File tempFile = new File(mPopupMenu.mTakePhotoFile);
		if (!tempFile.exists()) {
			MSToast.show(this, getString(R.string.no_space_string));
		} else {
			cropPhoto(Uri.fromFile(new File(mPopupMenu.mTakePhotoFile)));
		}
	}

	/**
	 * Opens the crop screen with a "circleCrop" extra and a JPEG MIME type. Its result comes back
	 * through onActivityResult as CUT_PHOTO and is handled by onCutPhoto.
	 */
	private void cropPhoto(Uri uri) {
		if (uri == null) {
			MSToast.show(this, getString(R.string.image_not_exist));
		} else {
			Intent intent = new Intent(this, CropImageAction.class);
			Bundle cropPar = new Bundle();
			cropPar.putString("circleCrop", "true");
			intent.setDataAndType(uri, "image/jpeg");
			intent.putExtras(cropPar);
			this.startActivityForResult(intent, RequestCode.CUT_PHOTO);
		}
	}

	// 向服务器上传头像
	private void uploadHead() {
		// Decodes the full cropped file on the UI thread. A decode failure, whether a null result
		// or a caught error, clears mUploading and shows the out-of-memory message, so the text
		// fields are not saved on this path.
		mProgressDialog.setVisibility(View.VISIBLE);
		mProgressDialog.setMessage(getString(R.string.saving_head));
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(mPicPath);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == bm) {
			mUploading = false;
			mProgressDialog.setVisibility(View.GONE);
			MSToast.show(this, getString(R.string.no_ram_string));
		} else {
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// The bitmap is sent as a string produced by Tools.bitmapToString, posted together
			// with the user id.
			params.put("Id", App.user.id);
			params.put("imageUrl", Tools.bitmapToString(bm));
			finalHttp.post(Config.UPLOAD_USER_IMAGE, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							mUploading = false;
							mProgressDialog.setVisibility(View.GONE);
							MSToast.show(MyInfoSetAction.this,
									getString(R.string.netword_error));
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							PostResponse response = (PostResponse) JsonTools
									.getObject(t.toString(), PostResponse.class);
							// Only response code "00" counts as success. The returned result
							// becomes the new image URL, listeners are notified, and uploadInfo
							// runs next with mUploading still true and the progress view still
							// visible.
							if (response != null && response.code != null
									&& response.code.equals("00")) {
								mPicPath = null;
								App.user.imageUrl = response.result;
								App.onUserChangeds();
								uploadInfo();
							} else {
								mUploading = false;
								mProgressDialog.setVisibility(View.GONE);
								MSToast.show(MyInfoSetAction.this,
										getString(R.string.save_failed));
							}
						}
					});
		}
	}

	// 向服务器上传信息
	private void uploadInfo() {
		mProgressDialog.setVisibility(View.VISIBLE);
		mProgressDialog.setMessage(getString(R.string.saving_data));
		final String nick = ((TextView) findViewById(R.id.layout_myinfo_set_nick_tv))
				.getText().toString().trim();
		final String sign = ((TextView) findViewById(R.id.layout_myinfo_set_slogins_tv))
				.getText().toString().trim();
		final String sex = ((TextView) findViewById(R.id.layout_myinfo_set_sex_tv))
				.getText().toString().trim();
		final String age = ((TextView) findViewById(R.id.layout_myinfo_set_age_tv))
				.getText().toString().trim();
		final String qq = ((TextView) findViewById(R.id.layout_myinfo_set_qq_tv))
				.getText().toString().trim();
		final String school = ((TextView) findViewById(R.id.layout_myinfo_set_school_tv))
				.getText().toString().trim();
		final String grade = ((TextView) findViewById(R.id.layout_myinfo_set_grade_tv))
				.getText().toString().trim();
		final String address = ((TextView) findViewById(R.id.layout_myinfo_set_address_tv))
				.getText().toString().trim();
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userName", nick);
		params.put("slogins", sign);
		params.put("sex", sex);
		params.put("brith", age);
		params.put("qq", qq);
		params.put("schoolName", school);
		params.put("gradeName", grade);
		params.put("address", address);
		params.put("Id", App.user.id);
		// This request is a GET, so the fields travel as query parameters, along with the user id.
		finalHttp.get(Config.UPDATE_USER_INFO, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mUploading = false;
						mProgressDialog.setVisibility(View.GONE);
						MSToast.show(MyInfoSetAction.this,
								getString(R.string.netword_error));
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The busy flag and progress view are cleared before the reply is parsed,
						// so a reply that cannot be parsed still unlocks the screen.
						mUploading = false;
						mProgressDialog.setVisibility(View.GONE);
						BaseResponse response = (BaseResponse) JsonTools
								.getObject(t.toString(), BaseResponse.class);
						// App.user is changed only after a code "00" reply. On any other reply,
						// the local TextViews keep the edited values while App.user keeps the old
						// ones.
						if (response != null && response.code != null
								&& response.code.equals("00")) {
							MSToast.show(MyInfoSetAction.this, response.msg);
							App.user.address = address;
							App.user.schoolName = school;
							App.user.gradeName = grade;
							App.user.userName = nick;
							App.user.brith = age;
							App.user.slogins = sign;
							App.user.sex = sex;
							App.user.qq = qq;
							App.onUserChangeds();
						} else {
							MSToast.show(MyInfoSetAction.this,
									getString(R.string.save_failed));
						}
					}
				});
	}

	/**
	 * The guard stops a second save from starting while one is running. Example: with a pending
	 * avatar path, the order is uploadHead, then on its success uploadInfo; with no avatar path,
	 * uploadInfo runs alone.
	 */
	private void saveData() {
		if (!mUploading) {
			mUploading = true;
			if (!TextUtils.isEmpty(mPicPath)) {
				uploadHead();
			} else {
				uploadInfo();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Each press closes one layer, in this order: edit box, grade overlay, photo popup. The
		// activity is left only when none is open and no upload is running; otherwise the press is
		// swallowed.
		if (mEditBox != null && mEditBox.isShown()) {
			mEditBox.setVisibility(View.GONE);
		} else if (findViewById(R.id.layout_myinfo_set_grade_box).isShown()) {
			findViewById(R.id.layout_myinfo_set_grade_box).setVisibility(
					View.GONE);
		} else if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dismiss();
		} else if (!mUploading) {
			super.onBackPressed();
		}
	}

	/**
	 * Writes the tapped grade into the grade row and closes the overlay. It then moves the
	 * highlight; notifyDataSetChanged is needed because the grid's own selector is transparent and
	 * cells are redrawn only on a data change.
	 */
	private AdapterView.OnItemClickListener mGradeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((TextView) findViewById(R.id.layout_myinfo_set_grade_tv))
					.setText(mGradeArr.get(position));
			findViewById(R.id.layout_myinfo_set_grade_box).setVisibility(
					View.GONE);
			mAdapter.setSelectedPos(position);
			mAdapter.notifyDataSetChanged();
		}
	};
}
