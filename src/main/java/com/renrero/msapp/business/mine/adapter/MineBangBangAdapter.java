/*
 * Fills rows of the user's own help posts. newView inflates an empty row and bindView writes one
 * BangBang into it: grade, subject, answered state, reply count, time, optional content and an
 * unread badge. A status of "1" selects the answered text and icon; any other value selects the
 * unanswered pair. The unread badge shows only while enabled and when the count is above zero.
 */
package com.renrero.msapp.business.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;
import com.renrero.msapp.common.data.bean.BangBang;
import com.renrero.msapp.util.Tools;

public class MineBangBangAdapter extends ArrayAdapter<BangBang>{

	private Activity mContext;
	private boolean mShowUnread = true;
	
	public MineBangBangAdapter(Activity context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Affects only rows bound after the call; rows already on screen keep their badge until they
	 * are bound again.
	 */
	public void setShowUnread(boolean enable){
		mShowUnread = enable;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View newView(Context context, BangBang data, ViewGroup parent,
			int type) {
		// Inflating with a null parent means the row root's XML layout params are dropped, which
		// is what the lint suppression covers.
		View view = LayoutInflater.from(context).inflate(R.layout.item_mine_bangbang, null);
		return view;
	}

	@Override
	public void bindView(View view, int position, BangBang data) {
		if(data == null || view == null) return;
		//年级
		TextView tvGrade = (TextView) view.findViewById(R.id.item_mine_bangbang_grade);
		tvGrade.setText(data.gradeName);
		//科目
		TextView tvSubject = (TextView) view.findViewById(R.id.item_mine_bangbang_subject);
		tvSubject.setText(data.subjectName);
		//状态文本
		TextView tvState = (TextView) view.findViewById(R.id.item_mine_bangbang_state_tv);
		// status must not be null here, or equals throws; it is compared as the string "1", not as
		// a number.
		tvState.setText(data.status.equals("1") ? mContext.getString(R.string.yijieda) : mContext.getString(R.string.weijieda));
		//状态图标
		ImageView ivState = (ImageView)view.findViewById(R.id.item_mine_bangbang_state_iv);
		ivState.setImageResource(data.status.equals("1") ? R.drawable.ico_answered : R.drawable.ico_unanswer);
		//几条回复
		TextView tvReplyCount = (TextView) view.findViewById(R.id.item_mine_bangbang_replycount);
		// The count comes before the reply string resource, so plnum 3 gives "3" followed by that
		// text.
		tvReplyCount.setText(data.plnum + mContext.getString(R.string.reply));
		//发帖时间
		TextView tvTime = (TextView) view.findViewById(R.id.item_mine_bangbang_time);
		tvTime.setText(Tools.getDataMin(data.createtime));
		//帮帮内容
		if (!TextUtils.isEmpty(data.contents)){
			view.findViewById(R.id.item_mine_bangbang_content).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.item_mine_bangbang_content)).setText(data.contents);
		}else
			view.findViewById(R.id.item_mine_bangbang_content).setVisibility(View.GONE);
		//几条未读
		int unreadCount = data.unread;
		TextView tvUnReadCount = (TextView) view.findViewById(R.id.item_mine_bangbang_unreadcount);
		// For example, unread 2 with the badge enabled shows "2条未读"; unread 0, or the badge
		// disabled, hides it.
		if (mShowUnread && unreadCount > 0){
			tvUnReadCount.setVisibility(View.VISIBLE);
			tvUnReadCount.setText(unreadCount + "条未读");
		}else
			tvUnReadCount.setVisibility(View.GONE);
		
	}
}
