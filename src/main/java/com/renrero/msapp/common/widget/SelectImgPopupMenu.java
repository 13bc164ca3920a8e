/*
 * Bottom popup with camera, album and cancel entries; each entry first closes the popup, and then
 * the camera or album screen is started for a result on the owning activity. The camera path
 * chosen in takePhoto lives in mTakePhotoFile, which saveState and restore carry through a
 * recreation of that activity.
 */
package com.renrero.msapp.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.common.constant.RequestCode;

import java.io.File;

/**
 * 底部弹出的选图菜单：拍照（结果 TAKE_PHOTO，照片写到 mTakePhotoFile）、相册（结果 SELECT_PHOTO）、取消
 */
public class SelectImgPopupMenu {

	/**拍照时照片保存的文件路径，每次拍照换一个新文件**/
	public String mTakePhotoFile;

	private Activity mActivity;
	private PopupWindow mPopupWindow;

	public SelectImgPopupMenu(Activity activity) {
		mActivity = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View content = inflater.inflate(R.layout.layout_bottom_popup_menu, null);
		LinearLayout list = (LinearLayout) content.findViewById(R.id.layout_bottom_popup_menu_list);
		// Item order in the list is the order of these addItem calls: camera first, then album.
		addItem(inflater, list, activity.getString(R.string.take_photo_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				takePhoto();
			}
		});
		addItem(inflater, list, activity.getString(R.string.photo_album_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				selectPhoto();
			}
		});
		content.findViewById(R.id.layout_bottom_popup_menu_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// The last argument makes the popup focusable, so it takes key events such as back.
		mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面或按返回键可关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
	}

	private void addItem(LayoutInflater inflater, LinearLayout list, String title,
			View.OnClickListener listener) {
		// Inflating with the list as parent but not attached gives the item the list's layout
		// params; addView attaches it below.
		View item = inflater.inflate(R.layout.item_bottom_menu, list, false);
		((TextView) item.findViewById(R.id.menu_title)).setText(title);
		item.setOnClickListener(listener);
		list.addView(item);
	}

	/** 保存拍照的文件路径: 拍照时界面可能被系统重建 */
	public static void saveState(SelectImgPopupMenu menu, Bundle outState) {
		if (menu != null) {
			outState.putString("take_photo_file", menu.mTakePhotoFile);
		}
	}

	/** 界面重建时按保存的拍照文件路径恢复菜单; 没有保存的路径时为 null */
	public static SelectImgPopupMenu restore(Activity activity, Bundle savedInstanceState) {
		// A null path also covers a menu created but never used for a photo, since mTakePhotoFile
		// starts null.
		if (savedInstanceState == null || savedInstanceState.getString("take_photo_file") == null) {
			return null;
		}
		SelectImgPopupMenu menu = new SelectImgPopupMenu(activity);
		menu.mTakePhotoFile = savedInstanceState.getString("take_photo_file");
		return menu;
	}

	public void showMenu() {
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void takePhoto() {
		// A new name per shot, such as photo_1234.jpg for 1234 ms; the directory path is joined
		// without a separator, so it must end with one.
		mTakePhotoFile = App.getImageDirPath() + "photo_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to that file instead of returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTakePhotoFile)));
		mActivity.startActivityForResult(intent, RequestCode.TAKE_PHOTO);
	}

	private void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// ACTION_PICK over the external images collection; the picked picture's Uri comes back in
		// the result data.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, RequestCode.SELECT_PHOTO);
	}
}
