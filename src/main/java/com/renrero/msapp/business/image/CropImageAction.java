/*
 * Crop screen: the image at the intent's data Uri is loaded scaled to about screen width and
 * shown. On save, the centered largest square is cut, written to a temp file through CropUtil, and
 * its absolute path is returned as the "path" extra with RESULT_OK. Discard, or an image that
 * cannot be loaded, returns RESULT_CANCELED.
 */
package com.renrero.msapp.business.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.business.image.crop.CropUtil;
import com.renrero.msapp.common.widget.MSToast;

import java.io.File;

/**
 * 图片裁剪：保存时裁剪居中的最大正方形，文件路径通过"path"返回
 * 
 */
public class CropImageAction extends BaseActivity implements View.OnClickListener
{
	private ImageView mImageView;
	// 要裁剪的图片
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_crop);

		// 宽度缩到屏幕宽度左右
		mBitmap = CropUtil.getCustomSizeBitmap(CropUtil.getRealFilePath(this, getIntent().getData()),
				getResources().getDisplayMetrics().widthPixels);
		// A null bitmap ends the screen here, before any listener is set, so save never runs with
		// a null mBitmap.
		if (mBitmap == null)
		{
			MSToast.show(this, getString(R.string.image_not_exist));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setImageBitmap(mBitmap);

		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.save:
			save();
			break;

		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * 裁剪居中的最大正方形并保存
	 */
	private void save()
	{
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// Example: for a 720×960 bitmap, size is 720, the x offset is 0 and the y offset is
		// (960−720)/2 = 120, so rows 120 through 839 are kept.
		int size = Math.min(width, height);
		Bitmap croped = Bitmap.createBitmap(mBitmap, (width - size) / 2, (height - size) / 2, size, size);
		File file = null;
		try
		{
			file = CropUtil.makeTempFile(croped);
		}
		catch (RuntimeException e)
		{
			// 没有SD卡
			e.printStackTrace();
		}
		// file stays null whether makeTempFile throws a RuntimeException or returns null. Either
		// way the no-space toast shows and the screen stays open.
		if (file == null)
		{
			MSToast.show(this, getString(R.string.no_space_string));
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
