/*
 * Renders each BangBang question as a list row. newView inflates the row layout, and bindView
 * fills it with grade, subject, answered state, reply count, time, optional text and picture, and
 * the author's avatar and name, loading remote images through a FinalBitmap created once per
 * adapter. bindView also wires the row's click handlers: the picture, text and header open the
 * detail screen, the author area opens that user's list, and the answer button checks for a
 * logged-in user first.
 */
package com.renrero.msapp.business.bangbang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.renrero.msapp.business.bangbang.BangBangDetailAction;
import com.renrero.msapp.business.bangbang.PostAnswerAction;
import com.renrero.msapp.business.friend.UserBangBangAction;
import com.renrero.msapp.business.login.LoginAction;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.constant.RequestCode;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.util.Start;
import com.renrero.msapp.util.Tools;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class BangBangAdapter extends ArrayAdapter<BangBang> {
	/**
	 * Kept as an Activity because every click handler starts its next screen from it through
	 * Start.start, some with request codes.
	 */
	private Activity mContext;
	private FinalBitmap mFinalBitmap;

	public BangBangAdapter(Activity context) {
		super(context);
		mContext = context;
		mFinalBitmap = FinalBitmap.create(mContext);
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, final BangBang data,
			ViewGroup parent, int viewType) {
		// Inflates without attaching to the parent; bindView fills the returned row separately.
		return LayoutInflater.from(context).inflate(R.layout.item_bangbang,
				null);
	}

	@Override
	public void bindView(View view, final int position, final BangBang data) {
		// A null item or view leaves the row untouched. Below, only status "1" counts as answered;
		// any other value shows the unanswered text and icon.
		if (data == null || view == null) {
			return;
		}

		((TextView) view.findViewById(R.id.item_bangbang_grade))
				.setText(data.gradeName);
		((TextView) view.findViewById(R.id.item_bangbang_subject))
				.setText(data.subjectName);
		((TextView) view.findViewById(R.id.item_bangbang_state_tv))
				.setText(data.status.equals("1") ? mContext
						.getString(R.string.yijieda) : mContext
						.getString(R.string.weijieda));
		((ImageView) view.findViewById(R.id.item_bangbang_state_iv))
				.setImageResource(data.status.equals("1") ? R.drawable.ico_answered
						: R.drawable.ico_unanswer);
		((TextView) view.findViewById(R.id.item_bangbang_replycount))
				.setText(new StringBuilder().append(data.plnum).append(
						mContext.getString(R.string.reply)).toString());
		((TextView) view.findViewById(R.id.item_bangbang_time))
				.setText(Tools.getDataMin(data.createtime));

		// Empty or null text hides the content view with GONE, so it takes no space in the row.
		if (!TextUtils.isEmpty(data.contents)) {
			view.findViewById(R.id.item_bangbang_content).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.item_bangbang_content))
					.setText(data.contents);
		} else {
			view.findViewById(R.id.item_bangbang_content).setVisibility(
					View.GONE);
		}

		if (!TextUtils.isEmpty(data.imageUrl)) {
			View imageLayout = view
					.findViewById(R.id.item_bangbang_picture);
			// Height keeps the resized image's aspect ratio at the screen width minus 20 dp. For
			// example, screenWidth 1080 and density 3.0 give 1020; a 400 by 300 resized image then
			// gets a height of 1020 * 300 / 400 = 765.
			imageLayout.getLayoutParams().height = (int) ((App.screenWidth - 20
					* App.screenDensity)
					* data.resizedImageHeight / data.resizedImageWidth);
			imageLayout.setVisibility(View.VISIBLE);

			((ImageView) imageLayout).setImageResource(R.drawable.transparent);
			// The view is reset to a transparent drawable first, so a bitmap from an earlier
			// binding is not left showing while the new one loads. The bitmap is decoded at the
			// resized dimensions.
			BitmapDisplayConfig cfg = new BitmapDisplayConfig();
			cfg.setAnimation(null);
			cfg.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			cfg.setBitmapHeight(data.resizedImageHeight);
			cfg.setBitmapWidth(data.resizedImageWidth);
			// The check above tests imageUrl, but the image loaded is resizedImageUrl.
			mFinalBitmap.display(imageLayout, data.resizedImageUrl, cfg);
		} else {
			view.findViewById(R.id.item_bangbang_picture).setVisibility(
					View.GONE);
		}
		// The avatar resets to the default image first. When userImage is empty, the default
		// stays.
		View userImage = view.findViewById(R.id.item_bangbang_user_head);
		((ImageView) userImage).setImageResource(R.drawable.user_default);
		if (!TextUtils.isEmpty(data.userImage)) {
			userImage.setVisibility(View.VISIBLE);
			BitmapDisplayConfig cfg = new BitmapDisplayConfig();
			cfg.setAnimation(null);
			cfg.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
			// Decode size is 80 dp in pixels, for example 160 by 160 at density 2.0.
			int avatarSize = (int) (80 * App.screenDensity);
			cfg.setBitmapHeight(avatarSize);
			cfg.setBitmapWidth(avatarSize);
			mFinalBitmap.display(userImage, data.userImage, cfg);
		}
		((TextView) view.findViewById(R.id.item_bangbang_author))
				.setText(data.userName);

		// The picture, text and header all open the same detail screen. The row position travels
		// with the item under RequestCode.BANGBANG_DETAIL.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// data and position are captured when the row is bound, so the detail screen gets
				// the item and its row index from that binding.
				Bundle b = new Bundle();
				b.putSerializable(ConstantValue.BANGBANG, data);
				b.putInt(ConstantValue.POSITION, position);
				Start.start(mContext, BangBangDetailAction.class, b, RequestCode.BANGBANG_DETAIL);
			}

		};
		view.findViewById(R.id.item_bangbang_picture)
				.setOnClickListener(listener);
		view.findViewById(R.id.item_bangbang_content)
				.setOnClickListener(listener);
		view.findViewById(R.id.item_bangbang_grade_top).setOnClickListener(listener);


		// The author area opens that user's list by user id, with no request code.
		view.findViewById(R.id.item_bangbang_user).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString(ConstantValue.USER_ID, data.userId);
						Start.start(mContext, UserBangBangAction.class, b);
					}
				});
		view.findViewById(R.id.item_bangbang_gotoanswer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a logged-in user, a tip is shown and the login screen opens
						// instead of the answer screen.
						if (App.user == null) {
							MSToast.show(mContext,
									mContext.getString(R.string.login_tip));
							Start.start(mContext, LoginAction.class);
						} else {
							// Passes the same item and position as the detail screen does, but
							// under RequestCode.POST_ANSWER.
							Bundle b = new Bundle();
							b.putSerializable(ConstantValue.BANGBANG, data);
							b.putInt(ConstantValue.POSITION, position);
							Start.start(mContext, PostAnswerAction.class, b,
									RequestCode.POST_ANSWER);
						}
					}
				});
	}
}
