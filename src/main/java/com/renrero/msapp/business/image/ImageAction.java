/*
 * Full-screen image viewer. The thumbnail from the IMAGE_URL extra is shown at once through
 * FinalBitmap. If the intent carries a data Uri, the original is downloaded on a background thread
 * and decoded with a power-of-two sample size to stay near screen size. It then replaces the
 * thumbnail on the UI thread while the progress bar is hidden. Tapping the image closes the screen
 * with a fade-out.
 */
package com.renrero.msapp.business.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.activity.BaseActivity;
import com.renrero.msapp.common.constant.ConstantValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 查看大图：先显示缩略图，原图下载完成后替换
 * 
 */
public class ImageAction extends BaseActivity
{
	private ImageView mImageView;
	/**
	 * The progress bar is visible only while an original is being downloaded.
	 */
	private View mProgressBar;
	// 原图
	private Bitmap mBitmap;
	// 屏幕大小
	private int mScreenWidth;
	private int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_view);

		mImageView = (ImageView) findViewById(R.id.layout_image_view_small);
		mProgressBar = findViewById(R.id.layout_image_view_progress);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// This is called right after finish so the exit uses the fade-out instead of the
				// default transition.
				overridePendingTransition(0, R.anim.fade_out);
			}
		});

		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;

		// 缩略图
		String smallUrl = getIntent().getStringExtra(ConstantValue.IMAGE_URL);
		if (!TextUtils.isEmpty(smallUrl))
		{
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setAnimation(null);
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			config.setBitmapWidth(mScreenWidth);
			config.setBitmapHeight(mScreenHeight);
			FinalBitmap.create(this).display(mImageView, smallUrl, config);
		}

		// 原图
		Uri uri = getIntent().getData();
		// Without a data Uri there is no original to fetch, so only the thumbnail is shown and the
		// spinner is hidden.
		if (uri == null)
		{
			mProgressBar.setVisibility(View.GONE);
		}
		else
		{
			mProgressBar.setVisibility(View.VISIBLE);
			loadImage(uri.toString());
		}
	}

	/**
	 * 子线程下载原图，完成后在主线程显示
	 */
	private void loadImage(final String url)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// mBitmap is written here on the download thread and read in the posted UI
				// runnable. Resetting it first means a failed download leaves null, and the
				// thumbnail stays.
				mBitmap = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				try
				{
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					is = conn.getInputStream();
					// The whole response is buffered in memory because it is decoded twice: once
					// for bounds only, once for pixels.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1)
					{
						bos.write(buffer, 0, len);
					}
					byte[] data = bos.toByteArray();

					// 缩到屏幕大小左右
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					int sampleSize = 1;
					// The sample size doubles while the next halving would still be at least
					// screen size in both dimensions. Example: a 4320×7680 image on a 1080×1920
					// screen goes 1 → 2 → 4, since 4320/4 = 1080 and 7680/4 = 1920 still qualify,
					// then stops because 540 < 1080. It decodes at 1080×1920.
					while (options.outWidth / (sampleSize * 2) >= mScreenWidth
							&& options.outHeight / (sampleSize * 2) >= mScreenHeight)
					{
						sampleSize *= 2;
					}
					options.inSampleSize = sampleSize;
					options.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				catch (OutOfMemoryError e)
				{
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
					// Without it, a huge image would end the thread before the UI update is
					// posted.
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (is != null)
							is.close();
					}
					catch (Exception e)
					{
					}
					if (conn != null)
						conn.disconnect();
				}

				// This is posted after both success and caught failures, so the spinner is hidden
				// either way.
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						mProgressBar.setVisibility(View.GONE);
						if (mBitmap != null)
						{
							// 清掉FinalBitmap记下的缩略图地址，晚到的缩略图不再盖住原图
							mImageView.setTag(null);
							// The tag is cleared first, as noted above, before the original
							// replaces the thumbnail.
							mImageView.setImageBitmap(mBitmap);
						}
					}
				});
			}
		}).start();
	}
}
