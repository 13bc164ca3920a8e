/*
 * Inflates a fixed three-part title bar into itself and offers setters for each part. The right
 * part switches between text and icon, each setter hiding the other, and every click setter wraps
 * the given TitleOnClickListener in a plain view listener or clears it on null.
 */
package com.renrero.msapp.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.interfaces.TitleOnClickListener;

/**
 * 自定义标题栏：左边返回，中间标题（可带小图标），右边文字或图标。
 * 默认左边显示返回箭头和“返回”，右边为空，直到 setRightText/setRightIcon。
 */
public class TitleBar extends RelativeLayout {

	private View mLeft;
	private View mTitleBox;
	private TextView mTitle;
	private ImageView mTitleRightIv;
	private View mRight;
	private TextView mRightTv;
	private ImageView mRightIv;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the bar's views inside this RelativeLayout, so the lookups below
		// search it.
		LayoutInflater.from(context).inflate(R.layout.item_title_bar, this, true);
		mLeft = findViewById(R.id.title_left);
		mTitleBox = findViewById(R.id.title_title_box);
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitleRightIv = (ImageView) findViewById(R.id.title_title_right_iv);
		mRight = findViewById(R.id.title_right);
		mRightTv = (TextView) findViewById(R.id.title_right_tv);
		mRightIv = (ImageView) findViewById(R.id.title_right_iv);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 标题右边的小图标
	 */
	public void setTitleRightImg(int resId) {
		mTitleRightIv.setImageResource(resId);
		// Once shown, the icon stays visible; no method here hides it again.
		mTitleRightIv.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题区域的背景
	 */
	public void setTitleBackground(int resId) {
		mTitleBox.setBackgroundResource(resId);
	}

	public void setLeftVisibility(int visibility) {
		mLeft.setVisibility(visibility);
	}

	public void setRightVisibility(int visibility) {
		mRight.setVisibility(visibility);
	}

	/**
	 * 右边显示图标，隐藏文字
	 */
	public void setRightIcon(int resId) {
		mRightIv.setImageResource(resId);
		mRightIv.setVisibility(View.VISIBLE);
		mRightTv.setVisibility(View.GONE);
		// The whole right part is made visible too, so this undoes an earlier setRightVisibility
		// with GONE or INVISIBLE.
		mRight.setVisibility(View.VISIBLE);
	}

	/**
	 * 右边显示文字，隐藏图标
	 */
	public void setRightText(String text) {
		mRightTv.setText(text);
		mRightTv.setVisibility(View.VISIBLE);
		mRightIv.setVisibility(View.GONE);
		mRight.setVisibility(View.VISIBLE);
	}

	public void setLeftClickListener(TitleOnClickListener listener) {
		setClick(mLeft, listener);
	}

	public void setRightClickListener(TitleOnClickListener listener) {
		setClick(mRight, listener);
	}

	public void setTitleClickListener(TitleOnClickListener listener) {
		setClick(mTitleBox, listener);
	}

	private void setClick(View view, final TitleOnClickListener listener) {
		// A null listener removes any earlier click handler on that part.
		if (listener == null) {
			view.setOnClickListener(null);
			return;
		}
		// The wrapper forwards the clicked view, so one TitleOnClickListener can tell the parts
		// apart by view id.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
