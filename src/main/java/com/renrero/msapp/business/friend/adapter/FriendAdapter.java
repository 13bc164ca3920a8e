/*
 * List rows showing a user's name and avatar. The avatar is loaded from imageUrl through
 * FinalBitmap, decoded at a fixed 80dp square with a fade-in. Tapping a row starts
 * UserBangBangAction with that user's id, asking for a result under USER_BANGBANG. Row creation
 * and reuse come from ArrayAdapter.getView.
 */
package com.renrero.msapp.business.friend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.util.Start;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 关注的人/粉丝列表：头像和昵称，点击一行打开该用户的帮帮页（RequestCode.USER_BANGBANG）
 */
public class FriendAdapter extends ArrayAdapter<User> {

	/**
	 * This adapter keeps its own context reference because the click listener needs one to start
	 * the next screen, and the superclass's copy is private.
	 */
	private Context mContext;
	private FinalBitmap mFinalBitmap;

	public FriendAdapter(Context context) {
		super(context);
		mContext = context;
		// One FinalBitmap instance is shared by all rows of this adapter.
		mFinalBitmap = FinalBitmap.create(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, User data, ViewGroup parent, int type) {
		// The row is inflated with a null parent, so the root layout params in the layout file are
		// not applied.
		return LayoutInflater.from(context).inflate(R.layout.item_friend, null);
	}

	@Override
	public void bindView(View view, int position, final User data) {
		// Null rows or items are skipped and left showing whatever they last held.
		if (view == null || data == null) {
			return;
		}
		((TextView) view.findViewById(R.id.item_friend_tvname)).setText(data.userName);
		// 行会复用，先恢复默认头像
		ImageView head = (ImageView) view.findViewById(R.id.item_friend_ivhead);
		head.setImageResource(R.drawable.big_user_default);
		if (!TextUtils.isEmpty(data.imageUrl)) {
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setAnimation(null);
			config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			// 头像按 80dp 解码
			int size = (int) (80 * App.screenDensity);
			// Example: at density 2.0 the size is 160 pixels. The int cast truncates, so at 1.33
			// it is 106.
			config.setBitmapHeight(size);
			config.setBitmapWidth(size);
			mFinalBitmap.display(head, data.imageUrl, config);
		}
		// A new listener is set on every bind, replacing the one from the row's previous user, so
		// a tap always opens the user currently shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(ConstantValue.USER_ID, data.id);
				Start.start(mContext, UserBangBangAction.class, bundle, RequestCode.USER_BANGBANG);
			}
		});
	}
}
