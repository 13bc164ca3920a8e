/*
 * A list header that shows one user's profile and a follow or unfollow button. bindData fills the
 * fields from a User, then calls configRelationShip, which asks the server how the signed-in
 * App.user relates to this user and sets mAttentState and the button label. A click on the button
 * runs payAttent or cancelAttent depending on mAttentState; both are guarded by mLoading, report
 * start and outcome through the CommentAdapter.Callback, and on success flip mAttentState and the
 * label. Tapping the avatar opens ImageAction with the image URL.
 */
package com.renrero.msapp.business.friend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.msapp.App;
import com.renrero.msapp.R;
import com.renrero.msapp.business.bangbang.adapter.CommentAdapter;
import com.renrero.msapp.business.image.ImageAction;
import com.renrero.msapp.common.constant.Config;
import com.renrero.msapp.common.constant.ConstantValue;
import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.BaseResponse;
import com.renrero.msapp.common.widget.MSToast;
import com.renrero.msapp.util.JsonTools;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * 用户头部信息View
 *
 */
public class UserHeadView extends LinearLayout implements View.OnClickListener{
	/**
	 * Kept as an Activity because the avatar click calls startActivity and
	 * overridePendingTransition on it.
	 */
	private Activity mContext;
	private FinalBitmap mFinalBitmap;
	private User mUser;
	/**
	 * Optional; every use is null-checked, so the view works without a callback.
	 */
	private CommentAdapter.Callback mCallback;
	/**
	 * Blocks a second follow or unfollow request until the current one succeeds or fails.
	 */
	private boolean mLoading = false;
	/**
	 * True means the button offers follow and a click calls payAttent; false means it offers
	 * cancel and a click calls cancelAttent.
	 */
	private boolean mAttentState = false;
	
	public UserHeadView(Activity context) {
		super(context);
		mContext = context;
		mFinalBitmap = FinalBitmap.create(mContext);
		
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_user_head, this);
		
		findViewById(R.id.item_user_head_image).setOnClickListener(this);
		findViewById(R.id.item_user_head_attent).setOnClickListener(this);
		// The button and the sex icon start hidden; the relation response and bindData reveal
		// them.
		findViewById(R.id.item_user_head_attent).setVisibility(View.GONE);
		findViewById(R.id.item_user_head_sex).setVisibility(View.GONE);
	}
	
	public void setCallback(CommentAdapter.Callback callback) {
		mCallback = callback;
	}
	
	public void bindData(User user){
		mUser = user;
		// A null user leaves the header empty, and configRelationShip is not called.
		if (mUser != null) {
			
			View iv = findViewById(R.id.item_user_head_image);
			((ImageView)iv).setImageResource(R.drawable.big_user_default);
			if (!TextUtils.isEmpty(mUser.imageUrl)) {
				iv.setVisibility(View.VISIBLE);
				
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				
				config.setAnimation(null);
				config.setAnimationType(BitmapDisplayConfig.AnimationType.fadeIn);
				int size = (int)(80 * App.screenDensity);
				config.setBitmapHeight(size);
				config.setBitmapWidth(size);
				mFinalBitmap.display(iv, mUser.imageUrl, config);
			}
			
			TextView authorView = (TextView)findViewById(R.id.item_user_head_author);
			authorView.setText(mUser.userName);
			
			if (!TextUtils.isEmpty(mUser.sex)) {
				
				// Sex is compared with the localized male and female strings; any other value
				// leaves the icon hidden.
				if (mUser.sex.equals(mContext.getString(R.string.male))) {
					findViewById(R.id.item_user_head_sex).setVisibility(View.VISIBLE);
					((ImageView)findViewById(R.id.item_user_head_sex)).setImageResource(R.drawable.ico_boy);
				} else if (mUser.sex.equals(mContext.getString(R.string.female))) {
					findViewById(R.id.item_user_head_sex).setVisibility(View.VISIBLE);
					((ImageView)findViewById(R.id.item_user_head_sex)).setImageResource(R.drawable.ico_girl);
				}
			} 
			
			// The separator is shown first and hidden when either grade or age is missing, so it
			// appears only when both are shown.
			findViewById(R.id.item_user_head_line).setVisibility(View.VISIBLE);
			// Besides empty text, the literal string "null" counts as missing here and in the
			// checks below.
			if (TextUtils.isEmpty(mUser.gradeName) || mUser.gradeName.equals("null")) {
				findViewById(R.id.item_user_head_grade).setVisibility(View.GONE);
				findViewById(R.id.item_user_head_line).setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)findViewById(R.id.item_user_head_grade);
				tv.setVisibility(View.VISIBLE);
				tv.setText(mUser.gradeName);
			}
			
			if (TextUtils.isEmpty(mUser.brith) || mUser.brith.equals("null")) {
				findViewById(R.id.item_user_head_age).setVisibility(View.GONE);
				findViewById(R.id.item_user_head_line).setVisibility(View.GONE);
			} else {
				TextView tv = (TextView)findViewById(R.id.item_user_head_age);
				tv.setVisibility(View.VISIBLE);
				tv.setText(new StringBuilder(mUser.brith).append(mContext.getString(R.string.sui)).toString());
			}
			
			// A missing wenwen or address keeps its row and shows the label followed by the
			// nothing string instead.
			if (TextUtils.isEmpty(mUser.wenwen) || mUser.wenwen.equals("null")) {
				TextView tv = (TextView)findViewById(R.id.item_user_head_wenwen);
				tv.setText(new StringBuilder(mContext.getString(R.string.wenwenhao)).append(mContext.getString(R.string.nothing)).toString());
			} else {
				TextView tv = (TextView)findViewById(R.id.item_user_head_wenwen);
				tv.setText(new StringBuilder(mContext.getString(R.string.wenwenhao)).append(mUser.wenwen).toString());
			}
			
			if (TextUtils.isEmpty(mUser.address) || mUser.address.equals("null")) {
				TextView tv = (TextView)findViewById(R.id.item_user_head_province);
				tv.setText(new StringBuilder(mContext.getString(R.string.address)).append(mContext.getString(R.string.nothing)).toString());
			} else {
				TextView tv = (TextView)findViewById(R.id.item_user_head_province);
				tv.setText(new StringBuilder(mContext.getString(R.string.address)).append(mUser.address).toString());
			}
			
			if (TextUtils.isEmpty(mUser.slogins) || mUser.slogins.equals("null")) {
				((TextView)findViewById(R.id.item_user_head_slogins)).setText(mContext.getString(R.string.no_slogins));
			} else {
				((TextView)findViewById(R.id.item_user_head_slogins)).setText(new StringBuilder(mContext.getString(R.string.user_slogins)).append(mUser.slogins).toString());
			}
			
			((TextView)findViewById(R.id.item_user_head_bangbang_count)).setText(new StringBuilder(mContext.getString(R.string.bangbang_count)).append(mUser.twnum).append(")").toString());
			configRelationShip();
		}
	}
	/**
	 * Runs only when someone is signed in and this user is not that same user; otherwise the
	 * button stays hidden. mUser must be set first, as bindData ensures.
	 */
	public void configRelationShip(){
		if (App.user != null && !App.user.id.equals(mUser.id)) {
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", App.user.id);
			params.put("ouserId", mUser.id);
			
			finalHttp.get(Config.GET_RELATION, params, new AjaxCallBack<Object>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					MSToast.show(mContext, mContext.getString(R.string.netword_error));
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The body is compared as a raw string, not parsed as JSON: "0" or "2" shows
					// the follow label with mAttentState true, "1" or "3" shows the cancel label
					// with mAttentState false, and any other body leaves the button as it was.
					String relation = t.toString();
					TextView attent = (TextView)findViewById(R.id.item_user_head_attent);
					if (relation.equals("0") || relation.equals("2")) {
						attent.setVisibility(View.VISIBLE);
						mAttentState = true;
						attent.setText(mContext.getString(R.string.attent));
					} 
					
					if (relation.equals("1") || relation.equals("3")) {
						attent.setVisibility(View.VISIBLE);
						mAttentState = false;
						attent.setText(mContext.getString(R.string.attent_cancel));
					}
				}
			});
			
		} else {
			findViewById(R.id.item_user_head_attent).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar opens ImageAction with the URL as both the intent data and the IMAGE_URL
		// extra, with a fade-in transition; nothing happens without an image URL.
		switch (v.getId()) {
		case R.id.item_user_head_image:
			// 查看头像大图
			if (mUser != null && !TextUtils.isEmpty(mUser.imageUrl)) {
				Intent intent = new Intent(mContext, ImageAction.class);
		        intent.setData(Uri.parse(mUser.imageUrl));
		        intent.putExtra(ConstantValue.IMAGE_URL, mUser.imageUrl);
		        mContext.startActivity(intent);
		        mContext.overridePendingTransition(R.anim.fade_in, 0);
		        
			}
			break;
		case R.id.item_user_head_attent:
			// The action follows mAttentState, the state set by the relation response or by the
			// last successful change.
			if (mAttentState) {
				payAttent();
			} else {
				cancelAttent();
			}
			break;
		}
		
	}
	
	/**
	 * mLoading is set before the request and cleared first in both outcomes. On failure, or on any
	 * code other than "00", the callback gets onComplete(false) and a toast shows; on "00" it gets
	 * onComplete(true) and the button switches to cancel.
	 */
	private void payAttent(){
		if (!mLoading) {
			mLoading = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", App.user.id);
			params.put("fid", mUser.id);
			
			finalHttp.get(Config.PAY_ATTENT, params, new AjaxCallBack<Object>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					mLoading = false;
					if (mCallback != null) {
						mCallback.onComplete(false);
					}
					
					MSToast.show(mContext, mContext.getString(R.string.netword_error));
				}

				@Override
				public void onStart() {
					super.onStart();
					if (mCallback != null) {
						mCallback.onStart();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					mLoading = false;
					BaseResponse response = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
					if (response != null && response.code != null && response.code.equals("00")) {
						if (mCallback != null) {
							mCallback.onComplete(true);
						}
						MSToast.show(mContext, mContext.getString(R.string.attent_succeed));
						mAttentState = false;
						((TextView)findViewById(R.id.item_user_head_attent)).setText(mContext.getString(R.string.attent_cancel));
					} else {
						if (mCallback != null) {
							mCallback.onComplete(false);
						}
						MSToast.show(mContext, mContext.getString(R.string.attent_failed));
					}
				}
				
			});
			
		}
	}
	
	/**
	 * Mirrors payAttent against CANCEL_ATTENT with the same userId and fid parameters; on success
	 * mAttentState turns true and the label returns to follow.
	 */
	private void cancelAttent(){
		if (!mLoading) {
			mLoading = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", App.user.id);
			params.put("fid", mUser.id);
			
			finalHttp.get(Config.CANCEL_ATTENT, params, new AjaxCallBack<Object>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					mLoading = false;
					if (mCallback != null) {
						mCallback.onComplete(false);
					}
					
					MSToast.show(mContext, mContext.getString(R.string.netword_error));
				}

				@Override
				public void onStart() {
					super.onStart();
					if (mCallback != null) {
						mCallback.onStart();
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					mLoading = false;
					BaseResponse response = (BaseResponse) JsonTools.getObject(t.toString(), BaseResponse.class);
					if (response != null && response.code != null && response.code.equals("00")) {
						if (mCallback != null) {
							mCallback.onComplete(true);
						}
						MSToast.show(mContext, mContext.getString(R.string.attent_cancel_succeed));
						mAttentState = true;
						((TextView)findViewById(R.id.item_user_head_attent)).setText(mContext.getString(R.string.attent));
					} else {
						if (mCallback != null) {
							mCallback.onComplete(false);
						}
						MSToast.show(mContext, mContext.getString(R.string.attent_cancel_failed));
					}
				}
				
			});
		}
	}
}
