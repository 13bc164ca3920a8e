/*
 * Binds User rows in a search list, showing each user's name and avatar. bindView sets the default
 * avatar first, so a reused row never keeps the previous user's picture, and loads imageUrl only
 * when it is non-empty.
 */
package com.renrero.msapp.business.friend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;
import com.renrero.msapp.common.data.bean.User;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SearchUserAdapter extends ArrayAdapter<User>{
	
	/**
	 * One bitmap loader per adapter, created in the constructor and shared by every row.
	 */
	FinalBitmap mFinalBitmap;
	
	public SearchUserAdapter(Context context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, User data, ViewGroup parent, int layout) {
		return LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
	}

	@Override
	public void bindView(View view, int position, User data) {
		if (view != null && data != null) {
			TextView textView = (TextView)view.findViewById(R.id.item_search_user_tv);
			textView.setText(data.userName);
			View iv = view.findViewById(R.id.item_search_user_iv);
			((ImageView)iv).setImageResource(R.drawable.big_user_default);
			if (!TextUtils.isEmpty(data.imageUrl)) {
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				
				config.setAnimation(null);
				config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
				// The requested bitmap is 80 density-independent pixels square; at a screen
				// density of 2.0 that is 160 by 160 pixels.
				int size = (int)(80 * App.screenDensity);
				config.setBitmapHeight(size);
				config.setBitmapWidth(size);
				mFinalBitmap.display(iv, data.imageUrl, config);
			}
		}
	}

}
